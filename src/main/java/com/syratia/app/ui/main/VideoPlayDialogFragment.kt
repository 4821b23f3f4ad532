/*
 * Shows one video in a full-screen dialog with a centre-cropped thumbnail. Callers set the URL,
 * title and thumbnail through setVideoUrl before show, because these fields are only read when the
 * view is created, and until then they are empty strings. onStart makes the window fill the screen
 * on black. onPause releases players so playback stops once the dialog leaves the foreground.
 */
package com.syratia.app.ui.main

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerStandard

import com.syratia.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class VideoPlayDialogFragment :DialogFragment(){
    private lateinit var mJzVideoPlayerStandard: JZVideoPlayerStandard
    private var videoUrl = ""
    private var title = ""
    private var thumbUrl = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature must be requested before the dialog gets its content, which happens
        // after onCreateView returns, so this call has to come first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        val view = inflater.inflate(R.layout.fragment_video_player,container,false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        mJzVideoPlayerStandard = view.findViewById(R.id.videoplayer)
        mJzVideoPlayerStandard.setUp(videoUrl,0,title)
        // Glide is tied to the thumbnail view's lifecycle and loads the image as a centre-cropped
        // bitmap into the player's own thumbnail slot.
        Glide.with(mJzVideoPlayerStandard.thumbImageView).asBitmap()
                .apply(RequestOptions.centerCropTransform()).load(thumbUrl)
                .into(mJzVideoPlayerStandard.thumbImageView)
    }

    override fun onStart() {
        // The window attributes are changed in place before super.onStart shows the dialog, so the
        // full-screen size and centre gravity apply when it appears.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        val attributes = dialog.window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.gravity = Gravity.CENTER
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // releaseAllVideos is static on JZVideoPlayer, so it stops every player in the process,
        // not only this dialog's.
        JZVideoPlayer.releaseAllVideos()
    }

    fun setVideoUrl(videoUrl: String, title: String,thumbUrl: String) {
        this.videoUrl = videoUrl
        this.title = title
        this.thumbUrl = thumbUrl
    }

    fun show(manager: FragmentManager) {
        // A fixed tag is used, so each instance added to a manager carries the same tag.
        super.show(manager,"videoFragmentDialog")
    }
}
