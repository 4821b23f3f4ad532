/*
 * Holds five tab pages in one child container and switches between them from a bottom navigation
 * bar, showing the selected page and hiding the one that was selected before. The pages are either
 * created and loaded together or, if the fragment already holds them, looked up by class.
 * mTabFragments keeps them in tab order, so bar indices map straight to pages. Each selection also
 * sets the status bar, and fragment results 101 and 102 send the bar back to tab 0.
 */
package com.syratia.app.ui.main

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.syratia.app.R
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.login.LoginFragment
import com.syratia.app.ui.main.brand.BrandFragment
import com.syratia.app.ui.main.coupon.CouponFragment
import com.syratia.app.ui.main.index.IndexFragment
import com.syratia.app.ui.main.person.PersonFragment
import com.syratia.app.ui.main.video.VideoFragment
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.fragment_main.*

import me.majiajie.pagerbottomtabstrip.NavigationController
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem
import me.majiajie.pagerbottomtabstrip.item.NormalItemView
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener

class MainFragment : BaseFragment() {

    companion object {
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }

    private lateinit var mBottomBar: NavigationController
    /**
     * Slot i holds the page for bar item i (0 to 4), so the order of the addItem calls below must
     * match this order.
     */
    private val mTabFragments = arrayOfNulls<BaseFragment>(5)

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        setStatusBarColor(0, findViewById(R.id.fl_toolbar))
        // The page array is filled before the listener is attached, so every index the listener
        // reads already has its page.
        initPage()
        // mBottomBar is lateinit and is read in onStart and onFragmentResult, so it has to be
        // assigned here before either of them runs.
        mBottomBar = main_bottom_tab.custom()
                .addItem(newItem(R.mipmap.ic_main_home, R.mipmap.ic_main_home_press, "首页"))
                .addItem(newItem(R.mipmap.ic_main_video, R.mipmap.ic_main_video_press, "短视频"))
                .addItem(newItem(R.mipmap.ic_main_coupon, R.mipmap.ic_main_coupon_press, "超级划算"))
                .addItem(newItem(R.mipmap.ic_main_brand, R.mipmap.ic_main_brand_press, "品牌团"))
                .addItem(newItem(R.mipmap.ic_main_peson, R.mipmap.ic_main_peson_press, "我的"))
                .build()
        mBottomBar.addTabItemSelectedListener(object : OnTabItemSelectedListener {
            override fun onRepeat(index: Int) {

            }

            // Tab 4 needs a logged-in user. Without one, the bar jumps back to tab 0 and the login
            // page is pushed, so the person page is never shown; the tab left is hidden first.
            override fun onSelected(index: Int, old: Int) {
                if (index == 4) {
                    if (!checkLogin()) {
                        // The page shown is tab 0 and the page hidden is the old one, not tab 4,
                        // because tab 4 was never shown.
                        showHideFragment(mTabFragments[0], mTabFragments[old])
                        mBottomBar.setSelect(0)
                        start(LoginFragment.newInstance())
                    } else {
                        showHideFragment(mTabFragments[index],
                                mTabFragments[old])
                        changeStatusBarColor(index)
                    }
                } else {
                    showHideFragment(mTabFragments[index],
                            mTabFragments[old])
                    changeStatusBarColor(index)
                }
            }

        })
    }

    /**
     * Tabs 0 and 4 get a fully transparent bar over fl_toolbar, and every other tab gets solid
     * black. For example, index 2 gives black and index 4 gives transparent.
     */
    private fun changeStatusBarColor(index: Int) {
        if (index == 0 || index == 4) {
            setStatusBarColor(0, findViewById(R.id.fl_toolbar))
        } else {
            StatusBarUtil.setColor(getHostActivity(), Color.BLACK)
        }
    }

    override fun onStart() {
        super.onStart()
        // The status bar is reapplied for the current tab whenever the fragment starts again, such
        // as on return from a pushed page.
        changeStatusBarColor(mBottomBar.selected)
    }


    override fun initializedData() {

    }

    override fun onClick(v: View?) {
    }

    private fun initPage() {
        // The presence of IndexFragment is taken as the sign that all five pages were loaded
        // earlier, and the other four are then only looked up.
        var firstFragment = findChildFragment(IndexFragment::class.java)
        if (firstFragment == null) {
            mTabFragments[0] = IndexFragment.newInstance()
            mTabFragments[1] = VideoFragment.newInstance()
            mTabFragments[2] = CouponFragment.newInstance()
            mTabFragments[3] = BrandFragment.newInstance()
            mTabFragments[4] = PersonFragment.newInstance()
            // The 0 makes tab 0 the page that is shown, and the other four are added hidden,
            // matching the bar's initial selection.
            loadMultipleRootFragment(R.id.container, 0, mTabFragments[0], mTabFragments[1]
                    , mTabFragments[2], mTabFragments[3], mTabFragments[4])
        } else {

            mTabFragments[0] = firstFragment
            mTabFragments[1] = findChildFragment(VideoFragment::class.java)
            mTabFragments[2] = findChildFragment(CouponFragment::class.java)
            mTabFragments[3] = findChildFragment(BrandFragment::class.java)
            mTabFragments[4] = findChildFragment(PersonFragment::class.java)

        }
    }


    /**
     * Builds one bar item from the normal and pressed icons plus a label, with grey-style default
     * text and primary-colour text when checked.
     */
    private fun newItem(drawable: Int, checkedDrawable: Int, text: String): BaseTabItem {
        val normalItemView = NormalItemView(getHostActivity())
        normalItemView.initialize(drawable, checkedDrawable, text)
        normalItemView.setTextDefaultColor(getResColor(R.color.main_bottom_txt_color))
        normalItemView.setTextCheckedColor(getResColor(R.color.colorPrimary))
        return normalItemView
    }

    /**
     * The int is passed as the status bar alpha, so 0 means fully transparent with view offset
     * below it. The cast requires this fragment to be hosted by MainActivity.
     */
    fun setStatusBarColor(color: Int, view: View?) {
        StatusBarUtil.setTranslucentForImageViewInFragment(getHostActivity() as MainActivity,
                color, view)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Both result codes return the bar to tab 0, and 102 then also pushes the login page on
        // top.
        if(resultCode == 101){
            mBottomBar.setSelect(0)
        }
        if(resultCode == 102){
            mBottomBar.setSelect(0)
            start(LoginFragment.newInstance())
        }
    }
}
