/*
 * Base for Fragmentation-library fragments: it inflates the root layout, drives subclass setup
 * once the host activity is created, and cleans up in the destroy callbacks. onAttach keeps the
 * host context, which getHostActivity casts to Activity and the loading dialog is built from.
 * onCreateView inflates the layout id from getRootViewLayoutId into mRootView. onActivityCreated
 * then calls parseArguments, initializedView and initializedData in that order, so arguments are
 * read before views are set up. The loading dialog is dismissed in onDestroyView, while the lazily
 * created CompositeDisposable of RxJava subscriptions is disposed later in onDestroy.
 */
package com.syratia.app.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.syratia.app.data.UserManager
import com.maning.mndialoglibrary.MProgressDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import me.yokeyword.fragmentation.SupportFragment

abstract class BaseFragment : SupportFragment(), View.OnClickListener {

    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }
    private var mLoadingDialog: MProgressDialog? = null
    private var mHostContext: Context? = null

    /**
     * 该fragment根视图
     * 多用于findViewById
     * */
    protected var mRootView: View? = null

    /**
     * 获取父组件[LayoutInflater]
     * */
    protected var mInflater: LayoutInflater? = null


    /**
     * 初始化数据.把初始化操作全部放在这里.
     * */
    abstract fun initializedData()

    /**
     * 初始化view操作
     * */
    abstract fun initializedView(savedInstanceState: Bundle?)

    /**
     * [Bundle] 参数传递
     * */
    abstract fun parseArguments(bundle: Bundle?)

    /**
     * 获取根视图布局id
     * */
    abstract fun getRootViewLayoutId(): Int

    /**
     * 重载点击事件
     * */
    abstract override fun onClick(v: View?)


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Kept for getHostActivity; before onAttach it is null, and the cast there fails unless
        // the host is an Activity.
        mHostContext = context
        println(this::class.java.simpleName + "--onAttach")
    }


    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        println(this::class.java.simpleName + "--onCreateView")
        mInflater = inflater

        // A positive id is inflated without attaching it to container, since the fragment manager
        // attaches the returned view; otherwise the superclass result is used.
        mRootView = if (getRootViewLayoutId() > 0) {
            inflater?.inflate(getRootViewLayoutId(), container, false)
        } else super.onCreateView(inflater, container, savedInstanceState)

        // If nothing was produced, for example id 0 with a superclass returning null, a new empty
        // View is returned so the result is never null.
        return mRootView ?: View(this.context)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        println(this::class.java.simpleName + "--onViewCreated")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        println(this::class.java.simpleName + "--onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        // This runs after the view exists, so initializedView can use mRootView; arguments is null
        // when the fragment was created without a bundle.
        parseArguments(arguments)
        initializedView(savedInstanceState)
        initializedData()
    }

    /**
     * 获取父组件
     * */
    fun getHostActivity(): Activity {
        return mHostContext as Activity
    }

    /**
     * 查找子组件
     * */
    fun findViewById(viewId: Int): View? {
        return mRootView?.findViewById(viewId)
    }

    /**
     * The fragment's view; throws when it has none yet or any more.
     * */
    fun requireView(): View {
        return view ?: throw IllegalStateException("$this has no view")
    }


    protected fun getResColor(colorId: Int): Int {
        return resources.getColor(colorId)
    }

    protected fun startActivity(cls: Class<*>) {
        startActivity(cls, null)
    }

    protected fun startActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(activity, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * 显示等待dialog
     * */
    fun showLoadingDialog(msg: String? = null) {
        // The dialog is built once on the host activity and reused by later calls; a null or empty
        // msg shows it without text.
        if (mLoadingDialog == null) {
            mLoadingDialog = MProgressDialog.Builder(getHostActivity()).build()
        }
        if (TextUtils.isEmpty(msg)) {
            mLoadingDialog?.show()
        } else {
            mLoadingDialog?.show(msg)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
    }

    fun closeLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    /**
     * 销毁视图时被调用的方法
     * */
    override fun onDestroyView() {
        // Dismissed here rather than in onDestroy, so the dialog closes whenever the view goes
        // away, even if the fragment instance is kept.
        closeLoadingDialog()
        super.onDestroyView()
    }

    /**
     * 销毁实例时被调用的方法
     * */
    override fun onDestroy() {
        // The fragment instance can outlive its view, so subscriptions are disposed only when the
        // instance itself is destroyed.
        releasesObjects()
        super.onDestroy()
    }

    /**
     * 注销对象
     * */
    protected fun releasesObjects() {
        dispose()
    }

    fun showToast(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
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
        // Null is ignored; a disposable added after dispose() has run is disposed at once by the
        // composite instead of being kept.
        if (disposable != null) {
            compositeDisposable.add(disposable)
        }
    }

    fun checkLogin(): Boolean {
        return UserManager.isToken()
    }
}
