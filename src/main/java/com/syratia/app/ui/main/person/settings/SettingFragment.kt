/*
 * Drives a settings screen that shows the signed-in user's avatar, nickname, Glide disk-cache size
 * and app version, and offers password change, payment-account binding, renaming, avatar upload,
 * cache clearing and logout. Every row click goes through one onClick that compares the clicked
 * view with lookups in the root view. Each network action goes through DataManager as an Rx stream
 * observed on the main thread, wrapped in the loading dialog and registered with addDisposable.
 * Child screens report back through onFragmentResult under codes 101 and 102, while the image
 * picker answers through onActivityResult under REQUEST_CODE.
 */
package com.syratia.app.ui.main.person.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.syratia.app.App
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.BankEntity
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.common.CommonWebViewFragment
import com.syratia.app.ui.main.person.wallet.BindAlipayFragment
import com.syratia.app.util.GlideCatchUtil
import com.syratia.app.util.showToast
import com.bumptech.glide.Glide
import com.prilaria.feedel.data.DataManager
import com.guoxiaoxing.phoenix.core.PhoenixOption
import com.guoxiaoxing.phoenix.core.model.MediaEntity
import com.guoxiaoxing.phoenix.core.model.MimeType
import com.guoxiaoxing.phoenix.picker.Phoenix

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SettingFragment : BaseFragment() {

    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_settings
    }

    override fun parseArguments(extras: Bundle?) {

    }

    companion object {
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    /**
     * Last bank record from checkBindPayInfo; it is assigned on every successful response, even
     * when the data is null, and is passed as-is to the binding screen.
     */
    private var mAccountInfo: BankEntity? = null

    /**
     * Rows are routed to this fragment's onClick, while the back button pops directly without
     * going through it.
     */
    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<RelativeLayout>(R.id.item_modify_psw).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.item_about).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.item_feedback).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.logout_btn).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener { pop() }
        view!!.findViewById<RelativeLayout>(R.id.update_nickname).setOnClickListener(this)

        view!!.findViewById<CircleImageView>(R.id.user_header_iv).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.bind_alipay_item).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.clear_cache_item).setOnClickListener(this)
    }

    override fun initializedData() {
        UserManager.getUser()?.let {
            Glide.with(this).asBitmap().load(it.avatar).into(view!!.findViewById<CircleImageView>(R.id.user_header_iv))
            view!!.findViewById<TextView>(R.id.user_name_tv).text = it.nickname
        }
        // The size is measured on Glide's photo cache directory; if Glide returns no directory,
        // the non-null assertion throws here.
        view!!.findViewById<TextView>(R.id.cache_size_tv).text = GlideCatchUtil.getInstance().getCacheSize(Glide.getPhotoCacheDir(getHostActivity())!!.absoluteFile)

        // Flags of 0 request only the basic package info, which is enough to read versionName.
        val info = context!!.applicationContext.packageManager.getPackageInfo(context!!.packageName, 0)
        view!!.findViewById<TextView>(R.id.current_ver_tv).text = info.versionName

        checkBindPayInfo()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    /**
     * The label changes only on a successful response: present data shows the modify text and null
     * data shows the unbound text, while a failed response leaves both the label and mAccountInfo
     * as they were. A null token throws before any request is made.
     */
    private fun checkBindPayInfo() {
        showLoadingDialog()
        addDisposable(DataManager.ins.getPuserBank(UserManager.getToken()!!).observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }.subscribe({
                    if (it.isSuccessful()) {
                        mAccountInfo = it.data
                        if (it.dataIsNotNull()) {
                            view!!.findViewById<TextView>(R.id.alipay_bingd_tv).text = "修改"
                        } else {
                            view!!.findViewById<TextView>(R.id.alipay_bingd_tv).text = "未绑定"
                        }
                    }
                }, {
                    showToast(it.message)
                }))
    }

    /**
     * View equality is identity, so each branch looks its view up again and the first branch that
     * matches the clicked view wins.
     */
    override fun onClick(view: View?) {
        when (view) {
            this.view!!.findViewById<RelativeLayout>(R.id.item_modify_psw) -> {
                // Code 101 is answered in onFragmentResult, which clears the session when the
                // password screen returns RESULT_OK.
                startForResult(ModifyPasswordFragment.newInstance(), 101)
            }
            this.view!!.findViewById<RelativeLayout>(R.id.item_about) -> {
                start(CommonWebViewFragment.newInstance("关于我们", "file:///android_asset/bctui/bct-about.html"))
            }
            this.view!!.findViewById<RelativeLayout>(R.id.item_feedback) -> {

            }
            this.view!!.findViewById<TextView>(R.id.logout_btn) -> {
                doLogout()
            }
            this.view!!.findViewById<RelativeLayout>(R.id.bind_alipay_item) -> {
                // mAccountInfo is still null if the bind check has not finished or did not
                // succeed, so the binding screen can receive null.
                startForResult(BindAlipayFragment.newInstance(mAccountInfo), 102)
            }
            this.view!!.findViewById<RelativeLayout>(R.id.update_nickname) -> {
                // The listener dismisses the dialog before starting the rename request; the dialog
                // is shown on the child manager so its lifecycle follows this fragment.
                UpdateNickNameDialog().apply {
                    mListener = object : UpdateNickNameDialog.OnResultListener {
                        override fun onResult(result: String?) {
                            dismiss()
                            doUpdateNickName(result)
                        }
                    }
                }.show(childFragmentManager)

            }
            this.view!!.findViewById<CircleImageView>(R.id.user_header_iv) -> {
                selectImage()
            }
            this.view!!.findViewById<RelativeLayout>(R.id.clear_cache_item) -> {
                clearCache()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun clearCache() {
        showLoadingDialog()
        // Glide's clearDiskCache must run off the main thread, which is why the work is subscribed
        // on a new thread; the isDisposed check skips it if the subscription was already
        // cancelled.
        addDisposable(Observable.create<Boolean> {
            if (!it.isDisposed) {
                Glide.get(App.app).clearDiskCache()
                it.onNext(true)
                it.onComplete()
            }
        }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }
                .subscribe({
                    showToast("清除完成")
                    // After a successful clear the label is set to a fixed zero size and is not
                    // measured again.
                    view!!.findViewById<TextView>(R.id.cache_size_tv).text = "0.00MB"
                }, {
                    showToast(it.message)
                }))
    }

    /**
     * Kept apart from 101 and 102, which travel as fragment results and never reach
     * onActivityResult.
     */
    private val REQUEST_CODE = 1001

    /**
     * The picker allows at most one image, disables the camera and preview, and compresses with a
     * filter size of 1024 and 160 by 160 thumbnails; its answer comes back in onActivityResult
     * under REQUEST_CODE.
     */
    private fun selectImage() {
        Phoenix.with().theme(PhoenixOption.THEME_DEFAULT).fileType(MimeType.ofImage())
                .maxPickNumber(1).minPickNumber(0).spanCount(4).enablePreview(false).enableCamera(false)
                .enableAnimation(true).enableCompress(true).compressPictureFilterSize(1024).thumbnailHeight(160)
                .thumbnailWidth(160).enableClickSound(false).start(this, 1, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handled only when both the request code and RESULT_OK match, and a null
        // Phoenix result is skipped.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Phoenix.result(data)?.apply {
                uploadFile(this)
            }
        }
    }

    private fun uploadFile(it: List<MediaEntity>) {
        showLoadingDialog("上传中...")

        // Only the first picked entity is uploaded, so an empty list throws here; with
        // maxPickNumber(1) at most one entity is expected.
        val file = File(it[0].finalPath)
        val fileBody = RequestBody.create(MediaType.parse("image/png"), file)
        // The image is sent as a multipart form with a single part named "file" that carries the
        // file's own name.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, fileBody).build()

        showLoadingDialog()
        addDisposable(DataManager.ins.addUploadPic(UserManager.getToken()!!, body).observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }.subscribe({
                    showToast(it.msg)
                    if (it.isSuccessful()) {
                        // On success the cached user is refreshed, and the response data is loaded
                        // straight into the avatar view so the change shows before that refresh
                        // returns.
                        UserManager.fetchUserInfo()
                        Glide.with(this).asBitmap().load(it.data).into(view!!.findViewById<CircleImageView>(R.id.user_header_iv))
                    }
                }, {
                    showToast(it.message)
                }))
    }

    private fun doUpdateNickName(result: String?) {
        showLoadingDialog()
        // The dialog forwards only non-empty text, so result is not null here; on success the
        // label shows the locally typed name, not a value from the server.
        addDisposable(DataManager.ins.updateNickname(UserManager.getToken()!!, result!!).observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }.subscribe({
                    showToast(it.msg)
                    if (it.isSuccessful()) {
                        view!!.findViewById<TextView>(R.id.user_name_tv).text = result
                    }
                }, {
                    showToast(it.message)
                }))
    }

    private fun doLogout() {
        showLoadingDialog("退出中...")
        // The session is cleared only when the server confirms logout; the caller then gets result
        // code 101 and this screen pops. A failed logout keeps the session and shows the server
        // message.
        addDisposable(DataManager.ins.logout(UserManager.getToken()!!).observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }.subscribe({
                    if (it.isSuccessful()) {
                        UserManager.clear()
                        setFragmentResult(101, Bundle())
                        pop()
                    } else {
                        showToast(it.msg)
                    }
                }, {
                    showToast(it.message)
                }))

    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Password changed: drop the session and leave
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            UserManager.clear()
            setFragmentResult(102, Bundle())
            pop()
        }
        // The label is set to the modify text at once, and the refetch started just before
        // overwrites it when its response arrives.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            checkBindPayInfo()
            view!!.findViewById<TextView>(R.id.alipay_bingd_tv).text = "修改"
        }
    }

    /**
     * Collects a new nickname and hands it to mListener; the dialog does not close itself, so the
     * listener must call dismiss.
     */
    class UpdateNickNameDialog : DialogFragment(), View.OnClickListener {

        private lateinit var inputBox: EditText
        private lateinit var rightBtn: View
        var mListener: OnResultListener? = null

        /**
         * The title feature is removed before the content view is set, and a touch outside the
         * dialog cancels it.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(true)
            val view = inflater.inflate(R.layout.dialog_update_nickname, container, false)
            inputBox = view.findViewById(R.id.edit_box)
            view.findViewById<View>(R.id.left_btn).setOnClickListener { dismiss() }
            rightBtn = view.findViewById(R.id.right_btn)
            rightBtn.setOnClickListener(this)
            return view
        }

        /**
         * Empty input only shows a toast and keeps the dialog open, so the listener never receives
         * an empty name.
         */
        override fun onClick(v: View?) {
            if (v == rightBtn) {
                inputBox.text.toString().let {
                    if (TextUtils.isEmpty(it)) {
                        context!!.showToast("昵称不能为空")
                    } else {
                        mListener?.onResult(it)
                    }
                }
            }
        }

        /**
         * The transparent background and the full-width, content-height, centered attributes are
         * set before super.onStart.
         */
        override fun onStart() {
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            dialog.window?.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            super.onStart()
        }

        /**
         * Shows the dialog under the fixed tag "nick_name"; the caller passes the fragment's child
         * manager.
         */
        fun show(manager: FragmentManager?) {
            super.show(manager, "nick_name")
        }

        interface OnResultListener {
            fun onResult(result: String?)
        }
    }

}
