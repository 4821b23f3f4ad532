/*
 * Shows the splash image fading from 0.3 to full alpha over one second, then opens MainActivity.
 */
package com.syratia.app.ui.launcher

import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.syratia.app.R
import com.syratia.app.ui.base.BaseActivity
import com.syratia.app.ui.main.MainActivity

class LauncherActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_launcher
    }

    /**
     * The fade is the only timer here: nothing moves on until its end callback runs, so the splash
     * lasts about one second.
     */
    override fun initializedView(savedInstanceState: Bundle?) {


        //创建属性渐变动画
        val anim =
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.splash_iv), "alpha", 0.3f, 1f).setDuration(1000)

        //添加动画监听
        anim.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: android.animation.Animator?) {
                super.onAnimationEnd(animation)
                // Back during the fade has finished the launcher already: the main screen stays shut.
                if (isFinishing) return
                startActivity(MainActivity::class.java)
                // Finishing right after the start keeps this screen off the back stack.
                finish()
            }
        })

        //添加动画监听结束

        //启动动画
        anim.start()
    }

    override fun initializedData() {
    }

    override fun onClick(v: View?) {
    }
}
