/*
 * Lets the user pick one poster from a horizontal list and share it as an image, or copy a text
 * template. The adapter and initializedData share mDatas, so posters appear once the request fills
 * that list. A share button finds the on-screen row of the adapter's selected index and draws its
 * image container into a bitmap. That bitmap is saved as a JPEG under DCIM, compressed with Luban
 * and handed to the media scanner off the main thread. Back on the main thread, the share helper
 * that matches the clicked button receives the file.
 */
package com.syratia.app.ui.main.person.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syratia.app.App
import com.syratia.app.R
import com.syratia.app.data.models.PosterEntity
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.util.MD5Utils
import com.syratia.app.util.drawingCacheCopy
import com.syratia.app.util.putTextIntoClip
import com.syratia.app.util.share2QZone
import com.syratia.app.util.share2Wechat
import com.syratia.app.util.share2WechatMoments
import com.syratia.app.util.share2Weibo
import com.syratia.app.util.share2qq
import com.prilaria.feedel.common.preview.ImagePreviewDialog2
import com.prilaria.feedel.data.DataManager
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import top.zibin.luban.Luban
import java.io.File
import java.io.FileOutputStream

class ShareBigImageFragment : BaseFragment(){

    /**
     * This is the same list instance the adapter holds. The adapter only sees new items through
     * addAll followed by notifyDataSetChanged.
     */
    private val mDatas = ArrayList<PosterEntity>()
    private lateinit var mAdapter:ShareBigImageAdapter
    /**
     * Set only from the arguments Bundle, under the keys "url" and "docTemplate" that newInstance
     * writes.
     */
    private var shareUrl :String? = null
    private var docTemplate :String? = null
    override fun getRootViewLayoutId(): Int = R.layout.fragment_share_big_img

    override fun parseArguments(extras: Bundle?) {
        shareUrl = extras?.getString("url")
        docTemplate = extras?.getString("docTemplate")
    }

    companion object {
        fun newInstance(shareUrl: String,docTemplate:String?): ShareBigImageFragment {
            val f = ShareBigImageFragment()
            val bundle = Bundle()
            bundle.putString("url", shareUrl)
            bundle.putString("docTemplate", docTemplate)
            f.arguments = bundle
            return f
        }
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener{
            pop()
        }
        // onClick handles all six of these buttons and tells them apart by comparing the clicked
        // view with each looked-up view.
        requireView().findViewById<TextView>(R.id.item_share_wechat).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.item_share_fzone).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.item_share_weibo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.item_share_qq).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.item_share_zone).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.item_share_copy_link).setOnClickListener(this)
        val shareRecyclerview = requireView().findViewById<RecyclerView>(R.id.share_recyclerview)
        // onClick later casts this layout manager to LinearLayoutManager, so it has to stay one.
        shareRecyclerview.layoutManager = LinearLayoutManager(getHostActivity(),LinearLayoutManager.HORIZONTAL,false)
        requireView().findViewById<RecyclerView>(R.id.share_recyclerview).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.share_recyclerview).addItemDecoration(DividerItemDecoration(getHostActivity()))
        mAdapter = ShareBigImageAdapter(mDatas,shareUrl)
        shareRecyclerview.adapter = mAdapter
        // Opens a preview of every poster's pic, starting at the tapped position. The poster
        // argument is ignored because the position already indexes the full list.
        mAdapter.setResultListener{_,position->
            val imgs = ArrayList<String>()
            for (item in mDatas)imgs.add(item.pic)
            ImagePreviewDialog2.newInstance(imgs,position,shareUrl).show(childFragmentManager)
        }
    }

    override fun initializedData() {
        // The loading dialog is closed in doFinally, whether the request succeeds, fails or is
        // disposed.
        showLoadingDialog()
        addDisposable(
            DataManager.ins.getPosterList().observeOn(AndroidSchedulers.mainThread()).doFinally { closeLoadingDialog() }.subscribe({
                // A response that is unsuccessful or has null data leaves the list unchanged and
                // shows nothing. Only a thrown error shows a toast.
                if(it.isSuccessful() && it.dataIsNotNull()){
                    mDatas.addAll(it.data!!)
                    mAdapter.notifyDataSetChanged()
                }
            }, {
                showToast(it.message)
            })
        )
    }

    override fun onClick(v: View?) {
        if(v == requireView().findViewById<TextView>(R.id.item_share_copy_link)){
            putTextIntoClip(getHostActivity(), docTemplate ?: "")
            showToast("已复制到剪贴板")
        }else{
            val shareRecyclerview = requireView().findViewById<RecyclerView>(R.id.share_recyclerview)
            val layoutManager = shareRecyclerview.layoutManager as LinearLayoutManager
            // RecyclerView children are only the laid-out rows, so the child index is the adapter
            // position minus the first visible position.
            val firstIndex = layoutManager.findFirstVisibleItemPosition()//获得当前可视区域的第一个item的position
            // For example, lastSelect 5 with first visible 3 gives child 2. A selected item
            // scrolled off the front gives a negative value and nothing happens. One beyond the
            // laid-out rows gives a null child, which is also skipped.
            if(mAdapter.lastSelect-firstIndex>=0){//如果position-firstIndex>=0，则说明目标项不在可视区域之前
                val selectedRow = requireView().findViewById<RecyclerView>(R.id.share_recyclerview).getChildAt(mAdapter.lastSelect-firstIndex)
                if(selectedRow != null){
                    //获得该view对应的ViewHolder
                    val targetViewHolder = requireView().findViewById<RecyclerView>(R.id.share_recyclerview).getChildViewHolder(selectedRow)
                    if(targetViewHolder != null){
                        // mImgContainer is the view that becomes the shared image. The clicked
                        // button is passed along so buildImage can choose the share target.
                        buildImage((targetViewHolder as ShareBigImageViewHolder).mImgContainer!!,v!!)
                    }
                }
            }
        }
    }

    private fun buildImage(img_container:View,view:View){
        showLoadingDialog("生成中...")
        // The view is drawn into the bitmap here on the main thread; only the saving runs on io.
        val bitmap = img_container.drawingCacheCopy()
        addDisposable(
            Observable.create<File> {
                if(!it.isDisposed) run {
                    try {
                        // Without mounted external storage, an exception goes to the subscriber's
                        // error handler, which shows its message as a toast.
                        val isHasSDCard = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
                        if(!isHasSDCard)throw Exception("创建文件失败!")
                        val root = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DCIM
                        val dir = File(root)
                        if(!dir.exists())dir.mkdirs()
                        // The name is MD5Utils' hash of the current time in milliseconds, plus a
                        // .jpg suffix.
                        val bgFile = File(root, MD5Utils.encrypt(System.currentTimeMillis().toString())+".jpg")
                        val fos = FileOutputStream(bgFile)
                        // JPEG quality is 70 on a 0 to 100 scale.
                        bitmap.compress(Bitmap.CompressFormat.JPEG,70,fos)
                        it.onNext(bgFile)
                        fos.flush()
                        fos.close()
                    }catch (e:Exception){
                        e.printStackTrace()
                        it.onError(e)
                    }
                    it.onComplete()
                }
            }.subscribeOn(Schedulers.io()).map {
                // The path is only printed and is not used further.
                val path = "file:" + it.getAbsolutePath()
                println(path)
                val root = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DCIM
                // Luban writes the compressed copy into the same DCIM directory. get() runs
                // synchronously on the io thread, and the first resulting file is the one scanned
                // and shared.
                val files = Luban.with(App.app).load(it).setTargetDir(root).get()
                // This broadcast asks the media scanner to index the compressed file so gallery
                // apps can list it.
                App.app.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(files[0])))
                files[0]
            }.observeOn(AndroidSchedulers.mainThread()).doFinally { closeLoadingDialog() }.subscribe({
                run {
                    // The copy-link button never reaches this point, and a view that matches none
                    // of these buttons shares nothing. A null docTemplate is sent as an empty
                    // string.
                    if (view == requireView().findViewById<TextView>(R.id.item_share_wechat)) {
                        share2Wechat(docTemplate?:"",it.absolutePath)
                    } else if (view == requireView().findViewById<TextView>(R.id.item_share_fzone)) {
                        share2WechatMoments(docTemplate?:"",it.absolutePath)
                    } else if (view == requireView().findViewById<TextView>(R.id.item_share_weibo)) {
                        share2Weibo(docTemplate?:"",it.absolutePath)
                    } else if (view == requireView().findViewById<TextView>(R.id.item_share_qq)) {
                        share2qq(docTemplate?:"",it.absolutePath)
                    } else if (view == requireView().findViewById<TextView>(R.id.item_share_zone)) {
                        share2QZone(docTemplate?:"",it.absolutePath)
                    }
                }
            },{
                // Failures in saving, compressing or scanning all end here and show their message
                // as a toast.
                it.printStackTrace()
                showToast(it.message)
            })
        )
    }

    /**
     * The first item gets white lines of width 10 on both its left and right sides, and every
     * later item only on its right. So each gap between neighbours holds one line, and both ends
     * of the list are padded.
     */
    class DividerItemDecoration(val context: Context):Y_DividerItemDecoration(context){
        override fun getDivider(itemPosition: Int): Y_Divider? {
            when(itemPosition){
                0 ->{
                    return Y_DividerBuilder().setLeftSideLine(true,Color.WHITE,10f,0f,0f).setRightSideLine(true,Color.WHITE,10f,0f,0f).create()
                }
                else ->{
                    return Y_DividerBuilder().setRightSideLine(true,Color.WHITE,10f,0f,0f).create()
                }
            }
        }
    }

}
