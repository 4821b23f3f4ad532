/*
 * Gives each activity a fixed creation order and one shared place for its RxJava subscriptions.
 * onCreate hands off to setup, which stores the inflater and sets the layout from getLayoutResId.
 * setup then runs the status bar and toolbar hooks, and finally initializedView and
 * initializedData, so subclass view code always runs after the content view exists. Disposables
 * passed to addDisposable are collected in one lazily built CompositeDisposable, which
 * releasesObjects disposes from onDestroy before the superclass teardown.
 */
package com.syratia.app.ui.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import me.yokeyword.fragmentation.SupportActivity

abstract class BaseActivity : SupportActivity(), View.OnClickListener {

    /**
     * [LayoutRes]: 布局资源文件
     * */
    abstract fun getLayoutResId(): Int

    /**
     *
     * 初始化布局View
     * */
    abstract fun initializedView(savedInstanceState: Bundle?)

    /**
     *
     * 获取数据
     * */
    abstract fun initializedData()

    /**
     *
     * 处理点击事件
     * */
    abstract override fun onClick(v: View?)

    /**
     * Created on first use. Once disposed it stays disposed, and RxJava disposes anything added to
     * it afterwards at once.
     */
    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }
    protected var mInflater: LayoutInflater? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setup(savedInstanceState)
    }

    /**
     * Order matters: setupContentView must come before initializedView so views looked up there
     * exist, and initializedData runs last so loading can touch them.
     */
    private fun setup(savedInstanceState: Bundle?) {
        mInflater = layoutInflater
        onCreateProcess(savedInstanceState)
        setupContentView(getLayoutResId())
        initializedStatusBar()
        initializedToolbar()
        initializedView(savedInstanceState)
        initializedData()
    }

    protected open fun setupContentView(layoutResId: Int) {
        // A zero or negative id skips setContentView, so a subclass that overrides this method can
        // build its content another way.
        if (layoutResId > 0) {
            setContentView(layoutResId)
        }
    }

    protected open fun initializedStatusBar() {

    }

    open fun initializedToolbar() {

    }

    protected fun onCreateProcess(bundle: Bundle?) {
    }

    protected fun getResColor(colorId: Int): Int {
        return resources.getColor(colorId)
    }

    protected fun startActivity(cls: Class<*>) {
        startActivity(cls, null)
    }

    protected fun startActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(this, cls)
        // A null bundle starts the activity with no extras; otherwise every key in the bundle is
        // copied into the intent.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        // Subscriptions are released before the superclass tears the activity down.
        releasesObjects()
        super.onDestroy()
    }

    protected open fun releasesObjects() {
        closeLoadingDialog()
        dispose()
    }

    fun showLoadingDialog() {

    }

    fun closeLoadingDialog() {

    }

    fun showToast(msg: String?) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * [Disposable]
     * 管理
     * */
    fun dispose() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    fun addDisposable(disposable: Disposable?) {
        if (disposable != null) {
            compositeDisposable.add(disposable)
        }
    }

}
