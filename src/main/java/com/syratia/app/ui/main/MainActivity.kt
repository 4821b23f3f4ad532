/*
 * Hosts the app's single fragment container: it loads the tab-hosting MainFragment as root once
 * and uses horizontal page animations. It also listens on the default EventBus for LoginEvent,
 * which clears the stored user and opens the login page. Registration happens in initializedData
 * and unregistration in onDestroy, so events posted outside that span are not received.
 */
package com.syratia.app.ui.main

import android.os.Bundle
import android.view.View

import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.event.LoginEvent
import com.syratia.app.ui.base.BaseActivity
import com.syratia.app.ui.login.LoginFragment
import com.jaeger.library.StatusBarUtil

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // Loading is skipped when a MainFragment already exists, such as one restored from saved
        // state, so a second root is not stacked.
        var fragment = findFragment(MainFragment::class.java)
        if (fragment == null) {
            loadRootFragment(R.id.container, MainFragment.newInstance())
        }
    }

    override fun initializedStatusBar() {
        super.initializedStatusBar()
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, findViewById(R.id.fl_toolbar))
    }

    override fun initializedData() {
        EventBus.getDefault().register(this)
    }

    override fun onClick(v: View?) {
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultHorizontalAnimator()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LoginEvent) {
        UserManager.clear()
        // SINGLETOP reuses a LoginFragment already on top of the stack instead of pushing another
        // copy.
        start(LoginFragment.newInstance(), ISupportFragment.SINGLETOP)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
