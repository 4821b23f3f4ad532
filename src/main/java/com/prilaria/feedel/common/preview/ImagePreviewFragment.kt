/*
 * Shows a list of image strings as swipeable pages inside a BaseFragment, with a "current/total"
 * label that follows the selected page. newInstance stores the list and start page, and
 * parseArguments reads them back into fields. initializedView then uses those fields to attach a
 * PreviewPagerAdapter and jump to the start page. Unlike the dialog, pages here have no tap
 * handling and no QR code.
 */
package com.prilaria.feedel.common.preview

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syratia.app.R
import com.syratia.app.ui.base.BaseFragment
import com.bumptech.glide.Glide
import com.coorchice.library.SuperTextView
import com.guoxiaoxing.phoenix.picker.widget.PreviewViewPager
import com.guoxiaoxing.phoenix.picker.widget.photoview.PhotoView

class ImagePreviewFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_image_preview
    }

    override fun parseArguments(extras: Bundle?) {
        // Keys must match those written by newInstance; a missing start page becomes 0.
        pageIndex = extras?.getInt("pageIndex") ?: 0
        images = extras?.getStringArrayList("images")
    }


    override fun initializedView(savedInstanceState: Bundle?) {
        view.findViewById<PreviewViewPager>(R.id.pager).addOnPageChangeListener(this)
        images?.let {
            if (!it.isEmpty()) {

                // The adapter works on a copy of the list. A null or empty list leaves the pager
                // without an adapter and mAdapter uninitialised.
                mAdapter = PreviewPagerAdapter(ArrayList(it))
                view.findViewById<PreviewViewPager>(R.id.pager).adapter = mAdapter
                // The jump waits until the pager is laid out, and the label set below reads "1/N"
                // until that jump selects the real start page.
                view.findViewById<PreviewViewPager>(R.id.pager).post({
                    view.findViewById<PreviewViewPager>(R.id.pager).setCurrentItem(pageIndex, false)
                })
                view.findViewById<SuperTextView>(R.id.current_page).text = "1/" + mAdapter.count
            }
        }
    }

    override fun initializedData() {
    }

    override fun onClick(view: View?) {
    }

    override fun onBackPressedSupport(): Boolean {
        return super.onBackPressedSupport()
    }

    private var pageIndex = 0
    private var images: ArrayList<String>? = null


    private lateinit var mAdapter: PreviewPagerAdapter

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // The 0-based position is shifted by one, so the first of 4 images shows "1/4".
        view.findViewById<SuperTextView>(R.id.current_page).text = "${position + 1}/${mAdapter.count}"

    }



    override fun onPageScrollStateChanged(state: Int) {
    }


    class PreviewPagerAdapter(val data: ArrayList<String>) : PagerAdapter() {


        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // Every page is treated as gone, so all pages are rebuilt when the data changes.
            return PagerAdapter.POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val contentView = LayoutInflater.from(container.context).inflate(R.layout.adapter_preview, container, false)
            val preview_image = contentView.findViewById<PhotoView>(R.id.preview_image)
            // The image is loaded as a bitmap straight into the PhotoView, which provides the
            // zooming.
            Glide.with(preview_image).asBitmap().load(data.get(position)).into(preview_image)
            container.addView(contentView, 0)
            return contentView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The view removed here is the one instantiateItem returned and added at index 0.
            container.removeView(`object` as View)
        }
    }

    companion object {
        fun newInstance(images: ArrayList<String>, pageIndex: Int): ImagePreviewFragment {
            val f = ImagePreviewFragment()
            val args = Bundle()
            args.putStringArrayList("images", images)
            args.putInt("pageIndex", pageIndex)
            f.arguments = args
            return f
        }
    }
}
