/*
 * Full-screen dialog that shows a list of image addresses in a swipeable pager, opens at a chosen
 * page and displays a "current/total" counter. newInstance stores the list and the start index in
 * the arguments, and onActivityCreated reads them back, wires up the adapter and page listener,
 * and jumps to the start page after layout. Each page loads its image with Glide into a zoomable
 * view, and tapping an image dismisses the dialog. onPageSelected keeps the counter in step as the
 * user swipes.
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
import android.view.WindowManager
import com.syratia.app.R
import com.bumptech.glide.Glide
import com.coorchice.library.SuperTextView
import com.guoxiaoxing.phoenix.picker.widget.PreviewViewPager
import com.guoxiaoxing.phoenix.picker.widget.photoview.OnViewTapListener
import com.guoxiaoxing.phoenix.picker.widget.photoview.PhotoView

/** 图片预览
 *
 */
class ImagePreviewDialog : DialogFragment(), ViewPager.OnPageChangeListener {

    companion object {
        /**
         * The values are passed through a Bundle so they survive the fragment being recreated;
         * pageIndex should be a valid index into images.
         */
        fun newInstance(images: ArrayList<String>, pageIndex: Int): ImagePreviewDialog {
            val f = ImagePreviewDialog()
            val bundle = Bundle()
            bundle.putStringArrayList("images", images)
            bundle.putInt("pageIndex", pageIndex)
            f.arguments = bundle
            return f
        }
    }

    private lateinit var mAdapter: PreviewPagerAdapter
    private var images: ArrayList<String>? = null
    private var pageIndex = 0

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_image_preview, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Falls back to page 0 when the arguments or the key are absent.
        pageIndex = arguments?.getInt("pageIndex", 0) ?: 0
        images = arguments?.getStringArrayList("images")
        view.findViewById<PreviewViewPager>(R.id.pager).addOnPageChangeListener(this)
        // With a null or empty list, the pager gets no adapter and the counter keeps its layout
        // text.
        if (images != null && images!!.isNotEmpty()) {
            // The adapter gets its own copy of the list, so later changes to images do not reach
            // it.
            mAdapter = PreviewPagerAdapter(this, ArrayList(images))
            view.findViewById<PreviewViewPager>(R.id.pager).adapter = mAdapter
            // setCurrentItem is posted so it runs after the pager has been laid out; false skips
            // the scroll animation.
            view.findViewById<PreviewViewPager>(R.id.pager).post {
                view.findViewById<PreviewViewPager>(R.id.pager).setCurrentItem(pageIndex, false)
            }

            // This text assumes page 0. When the posted setCurrentItem moves to another page,
            // onPageSelected overwrites it; for example, pageIndex 2 of 5 images ends up showing
            // 3/5.
            view.findViewById<SuperTextView>(R.id.current_page).text = "1/${mAdapter.count}"
        }
    }

    override fun onStart() {
        // The transparent background and match-parent size let the dialog cover the whole screen;
        // they are set before super.onStart shows the window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = dialog?.window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        lp?.gravity = Gravity.CENTER
        super.onStart()
    }

    fun show(manager: FragmentManager?) {
        // Uses the class's simple name as the fragment tag.
        super.show(manager, this.javaClass.simpleName)
    }

    class PreviewPagerAdapter(val dialog: DialogFragment, val data: ArrayList<String>) : PagerAdapter() {

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return data.size
        }

        /**
         * POSITION_NONE makes the pager recreate every page whenever notifyDataSetChanged is
         * called.
         */
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }

        /**
         * Each page view is inflated fresh and added to the container; the returned view is the
         * key that isViewFromObject compares against.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val contentView = LayoutInflater.from(container.context).inflate(R.layout.adapter_preview, container, false)
            val preview_image = contentView.findViewById<PhotoView>(R.id.preview_image)
            preview_image.setOnViewTapListener(object : OnViewTapListener{
                override fun onViewTap(view: View, x: Float, y: Float) {
                    // Tapping any image closes the whole preview dialog, not just the page.
                    dialog.dismiss()
                }
            })

            Glide.with(preview_image).asBitmap().load(data[position]).into(preview_image)
            container.addView(contentView, 0)
            return contentView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Positions are zero-based, so the counter adds one: position 0 of 4 images shows 1/4.
        view.findViewById<SuperTextView>(R.id.current_page).text = "${position + 1}/${mAdapter.count}"
    }
}
