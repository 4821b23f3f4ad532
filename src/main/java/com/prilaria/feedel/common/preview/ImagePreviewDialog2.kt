/*
 * Shows a list of image strings full screen in a dialog, one per page, with a "current/total" page
 * label. Each page can also carry a QR code of an optional share string. newInstance packs the
 * list, start page and share string into the arguments, and onActivityCreated unpacks them. It
 * then builds a PreviewPagerAdapter from a copy of the list and jumps to the start page. onStart
 * stretches the window to fill the screen over a transparent background. onPageSelected keeps the
 * label in step as the user swipes, and tapping an image dismisses the dialog.
 */
package com.prilaria.feedel.common.preview

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.Window
import android.widget.ImageView
import com.syratia.app.App
import com.syratia.app.R
import com.syratia.app.util.dp2px
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.coorchice.library.SuperTextView
import com.github.yoojia.qrcode.qrcode.QRCodeEncoder
import com.guoxiaoxing.phoenix.picker.widget.PreviewViewPager
import com.guoxiaoxing.phoenix.picker.widget.photoview.OnViewTapListener
import com.guoxiaoxing.phoenix.picker.widget.photoview.PhotoView

class ImagePreviewDialog2 : DialogFragment(), ViewPager.OnPageChangeListener {
    private var pageIndex = 0
    private var images: ArrayList<String>? = null
    private lateinit var mAdapter: PreviewPagerAdapter
    private var shareUrl: String? = ""

    companion object {
        /**
         * The keys "images", "pageIndex" and "shareUrl" must match the ones read back in
         * onActivityCreated; a null shareUrl is stored as is and later means no QR code.
         */
        fun newInstance(images: ArrayList<String>, pageIndex: Int, shareUrl: String?): ImagePreviewDialog2 {
            val f = ImagePreviewDialog2()
            val args = Bundle()
            args.putStringArrayList("images", images)
            args.putInt("pageIndex", pageIndex)
            args.putString("shareUrl", shareUrl)
            f.arguments = args
            return f
        }
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature has to be requested before the dialog gets its content, so this runs
        // here rather than after the view exists.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater?.inflate(R.layout.fragment_image_preview, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing start page falls back to 0, the first image.
        pageIndex = arguments?.getInt("pageIndex") ?: 0
        images = arguments?.getStringArrayList("images")
        shareUrl = arguments?.getString("shareUrl")
        view.findViewById<PreviewViewPager>(R.id.pager).addOnPageChangeListener(this)
        images?.let {
            if (!it.isEmpty()) {

                // The adapter gets its own copy of the list. With a null or empty list no adapter
                // is set, the label is left untouched and mAdapter is never initialised.
                mAdapter = PreviewPagerAdapter(this, ArrayList(it), shareUrl)
                view.findViewById<PreviewViewPager>(R.id.pager).adapter = mAdapter
                // Jumping is deferred until the pager has been laid out. With 5 images and
                // pageIndex 2, the label below first reads "1/5", then the posted jump selects
                // page 2 and onPageSelected rewrites it to "3/5".
                view.findViewById<PreviewViewPager>(R.id.pager).post({
                    view.findViewById<PreviewViewPager>(R.id.pager).setCurrentItem(pageIndex, false)
                })
                view.findViewById<SuperTextView>(R.id.current_page).text = "1/" + mAdapter.count
            }
        }
    }

    override fun onStart() {
        // Size and gravity are set on the window attributes before super.onStart shows the dialog.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dialogWindow = dialog.window
        val params = dialogWindow?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.CENTER
        super.onStart()
    }


    fun show(manager: FragmentManager?) {
        // The fragment tag is the class's simple name.
        super.show(manager, javaClass.simpleName)
    }


    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // ViewPager positions start at 0, so position 2 of 5 shows "3/5".
        view.findViewById<SuperTextView>(R.id.current_page).text = "${position + 1}/${mAdapter.count}"

    }

    /**
     * Builds one page per string in data, and each page closes dialogFragment when its image is
     * tapped.
     */
    class PreviewPagerAdapter(val dialogFragment: DialogFragment, val data: ArrayList<String>, val shareUrl: String?) : PagerAdapter() {


        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page's root view as its key, so identity comparison is
            // enough here.
            return view == `object`
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // Every page is reported as gone, so the pager rebuilds all pages whenever the data
            // set changes.
            return PagerAdapter.POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val contentView = LayoutInflater.from(container.context).inflate(R.layout.share_big_image_preview, container, false)
            val preview_image = contentView.findViewById<PhotoView>(R.id.preview_image)
            preview_image.setOnViewTapListener(object : OnViewTapListener {
                override fun onViewTap(view: View, x: Float, y: Float) {
                    dialogFragment.dismiss()
                }
            })
            val qr_img = contentView.findViewById<ImageView>(R.id.qr_img)
            val lp = qr_img.getLayoutParams() as MarginLayoutParams
            // The QR image sits one seventh of the screen height above the bottom edge. On a 1920
            // px tall screen, integer division gives 274 px.
            lp.bottomMargin = App.app.getResources().getDisplayMetrics().heightPixels / 7// 代码中的距离是像素
            qr_img.setLayoutParams(lp)
            // This builds a 90 dp square QR bitmap of shareUrl with no padding. It is encoded
            // again every time a page is instantiated; without a shareUrl no QR code is shown.
            if (shareUrl != null) {
                val qrCodeImage = QRCodeEncoder.Builder()
                        .width(preview_image.context.dp2px(90))
                        .height(preview_image.context.dp2px(90))
                        .paddingPx(0)
                        .marginPt(0)
                        .build()
                        .encode(shareUrl)
                qr_img.setImageBitmap(qrCodeImage)
            }
            // The decoded bitmap is capped at the screen's pixel size, so very large images are
            // scaled down when loaded.
            Glide.with(preview_image).asBitmap().apply(RequestOptions().override(App.app.resources.displayMetrics.widthPixels, App.app.resources.displayMetrics.heightPixels)).load(data.get(position)).into(preview_image)
            // The page is inserted at index 0 of the container, and destroyItem removes the same
            // view later.
            container.addView(contentView, 0)
            return contentView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

}
