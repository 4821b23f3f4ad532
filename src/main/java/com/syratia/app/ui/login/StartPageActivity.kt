/*
 * Decides between a first-run guide and a splash on launch, using the userstart key in the default
 * shared preferences. When that key is missing or empty, a four-page ViewPager guide is shown and
 * the key is written as 1 at once, so later launches take the splash path. On the last guide page,
 * the go button opens MainActivity. Otherwise the splash image fades from 0.3 to full alpha over
 * two seconds and then MainActivity opens. Both paths finish this activity after starting
 * MainActivity.
 */
package com.syratia.app.ui.login

import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.syratia.app.R
import com.syratia.app.ui.main.MainActivity

class StartPageActivity : AppCompatActivity() {

    var viewPager: ViewPager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_page)
        var sh = getSharedPreferences("default", Context.MODE_PRIVATE)

        var ed = sh.edit()
        viewPager = findViewById<ViewPager>(R.id.view_pager)
        // getString returns the default "" when the key has never been written, so an empty value
        // marks a first run.
        var user: String = sh.getString("userstart", "").toString()

        if (user == "") {
            var imageAdapter: ImageAdapter = ImageAdapter()
            viewPager!!.setAdapter(imageAdapter)

            // commit writes synchronously, so the flag is stored as soon as the guide appears, not
            // when the user reaches its end.
            ed.putString("userstart", "1")
            ed.commit()
        } else {

            findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.pager)

            //创建属性渐变动画
            val anim =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.splash_iv), "alpha", 0.3f, 1f).setDuration(2000)

            //添加动画监听
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator?) {
                    super.onAnimationEnd(animation)
                    // Back during the fade has finished this page already: the main screen stays shut.
                    if (isFinishing) return
                    var intent: Intent = Intent();

                    // 通过intent的对象中的方法
                    intent.setClass(applicationContext, MainActivity::class.java);

                    // 打开新的页面
                    startActivity(intent);
                    finish();
                }
            })

            //添加动画监听结束

            //启动动画
            anim.start()
        }
    }

    inner class ImageAdapter : PagerAdapter() {

        /**
         * Must equal the size of images (4); position indexes that array directly.
         */
        override fun getCount(): Int = 4

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * Each page inflates a fresh view, shows images[position] and is added to the container;
         * that view is also the key object that isViewFromObject and destroyItem rely on.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = View.inflate(container.context, R.layout.item_start_page, null)
            val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
            val tvGo = view.findViewById<TextView>(R.id.tv_go)
            tvGo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Only the fourth page, index 3, reacts to the go button; on the earlier pages
                    // the tap does nothing.
                    if (position == 3) {
                        var intent: Intent = Intent();
                        intent.setClass(applicationContext, MainActivity::class.java);
                        startActivity(intent);
                        finish();
                    }
                }

            })

            ivIcon.setImageResource(images[position])
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        private val images = intArrayOf(
                R.mipmap.pager1,
                R.mipmap.pager2,
                R.mipmap.pager3,
                R.mipmap.pager4
        )
    }
}
