/*
 * Shows one page of a goods detail pager, either a still picture or a video player, chosen by the
 * arguments that newInstance sets. An empty url shows imgUrl center-cropped and hides the player.
 * Any other url sets up the player with imgUrl as its thumbnail. The JZVideoPlayer orientation
 * fields are static, so they are forced to portrait in initializedView and again when the page
 * goes invisible.
 */
package com.syratia.app.ui.details

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerStandard

import com.syratia.app.R
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.util.gone
import com.syratia.app.util.visiable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class VideoFragment : BaseFragment() {

    companion object {
        /**
         * url may be null, which TextUtils.isEmpty treats as empty, giving the picture-only page;
         * imgUrl is loaded in both cases.
         */
        fun newInstance(url: String?,imgUrl:String): VideoFragment {
            val fragment = VideoFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("imgUrl", imgUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getRootViewLayoutId(): Int {
        return R.layout.item_goods_details_pager_item2
    }

    override fun parseArguments(extras: Bundle?) {
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        val url = arguments!!.getString("url")
        val imgUrl = arguments!!.getString("imgUrl")
        if (TextUtils.isEmpty(url)) {
            Glide.with(this)
                    .asBitmap()
                    .apply(RequestOptions.centerCropTransform())
                    .load(imgUrl)
                    .into(requireView().findViewById<ImageView>(R.id.item_img))
            requireView().findViewById<JZVideoPlayerStandard>(R.id.videoplayer).gone()
        }else{
            requireView().findViewById<JZVideoPlayerStandard>(R.id.videoplayer).visiable()
            requireView().findViewById<JZVideoPlayerStandard>(R.id.videoplayer).setUp(url, 0, "")
            Glide.with(this)
                    .asBitmap()
                    .apply(RequestOptions.centerCropTransform())
                    .load(imgUrl)
                    .into(requireView().findViewById<JZVideoPlayerStandard>(R.id.videoplayer).thumbImageView)
        }

        //全屏和普通状态都固定竖屏
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * The static release call stops every video the player library holds before the view is torn
     * down.
     */
    override fun onDestroyView() {
        //释放所有播放的视频
        JZVideoPlayer.releaseAllVideos()
        super.onDestroyView()
    }

    override fun initializedData() {
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    /**
     * The orientation fields are static and shared by every player, so portrait is set again each
     * time this page is hidden.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }


    override fun onClick(v: View?) {
    }
}
