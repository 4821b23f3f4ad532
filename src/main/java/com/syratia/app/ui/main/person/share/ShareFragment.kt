/*
 * Drives the invite-friends screen. After the user's profile loads, the screen shows the invite
 * code. Its buttons then share the profile's URL to WeChat, WeChat Moments, Weibo, QQ or QZone
 * through ShareSDK, copy the code or link to the clipboard, or open the poster screen. The friend
 * button fetches a message text into shareMsg and opens a phone-number picker, and
 * onActivityResult then opens the messaging app with that text for the picked number. The profile
 * held in mPuserInfo gates onClick: clicks do nothing until it is set.
 */
package com.syratia.app.ui.main.person.share

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.syratia.app.App
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.PuserInfo
import com.syratia.app.ui.base.BaseFragment
import com.syratia.app.ui.common.CommonWebViewFragment
import com.syratia.app.util.putTextIntoClip
import com.prilaria.feedel.data.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_share_friend.*
import java.io.ByteArrayOutputStream

/**
 * 分享好友
 */

class ShareFragment : BaseFragment() {

    override fun getRootViewLayoutId(): Int = R.layout.fragment_share_friend

    /**
     * No arguments are read, and newInstance creates the fragment without a bundle.
     */
    override fun parseArguments(extras: Bundle?) {

    }

    override fun initializedView(savedInstanceState: Bundle?) {
        // The back and rules buttons have their own listeners, so they work before the profile
        // loads, unlike the buttons routed through onClick.
        back_btn.setOnClickListener {
            pop()
        }
        copy_btn.setOnClickListener(this)
        item_share_wechat.setOnClickListener(this)
        item_share_fzone.setOnClickListener(this)
        item_share_weibo.setOnClickListener(this)
        item_share_qq.setOnClickListener(this)
        item_share_zone.setOnClickListener(this)
        item_share_copy_link.setOnClickListener(this)
        friend_share.setOnClickListener(this)
        share_big_img.setOnClickListener(this)
        guize_btn.setOnClickListener {
            start(CommonWebViewFragment.newInstance("奖励规则",
                    "https://api.rewards.example/h5/rule"))
        }
    }

    override fun initializedData() {
        showLoadingDialog()
        // This throws if there is no token. doFinally closes the loading dialog on success and on
        // error alike.
        addDisposable(DataManager.ins.getPuserInfo(UserManager.getToken()!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { closeLoadingDialog() }
                .subscribe({
                    // The profile is stored before the success check, so any non-null data, even
                    // from an unsuccessful response, enables onClick.
                    mPuserInfo = it.data
                    if (it.isSuccessful()) {
                        it.data?.also {
                            reg_interview_code_et.text = it.inviteCode
                        }
                    } else
                        showToast(it.msg)
                }, {
                    showToast(it.message)
                }))
    }

    private var mPuserInfo: PuserInfo? = null

    override fun onClick(view: View?) {
        // No button routed here does anything until initializedData has stored a profile.
        mPuserInfo?.also {
            if (view == copy_btn) {
                mPuserInfo?.also {
                    putTextIntoClip(getHostActivity(), "${it.inviteCode}")
                    showToast("复制成功")
                }
            } else if (view == item_share_wechat) {
                val sp = Platform.ShareParams()
                sp.setText(mPuserInfo?.shareUrl)
                val wechat = ShareSDK.getPlatform(Wechat.NAME)
                wechat.share(sp)

            } else if (view == item_share_fzone) {
                val sp = Platform.ShareParams()
                sp.setText(mPuserInfo?.shareUrl)
                // Only the Moments share attaches an image, the app logo decoded from resources.
                // The other platforms get only the URL as text.
                sp.setImageData(BitmapFactory.decodeResource(resources, R.mipmap.ic_logo))
                val wechat = ShareSDK.getPlatform(WechatMoments.NAME)
                wechat.share(sp)
            } else if (view == item_share_weibo) {
                val sp = Platform.ShareParams()
                sp.setText(mPuserInfo?.shareUrl)
                val weibo = ShareSDK.getPlatform(SinaWeibo.NAME)
                weibo.share(sp)
            } else if (view == item_share_qq) {
                val sp = Platform.ShareParams()
                sp.setText(mPuserInfo?.shareUrl)
                val qq = ShareSDK.getPlatform(QQ.NAME)
                qq.share(sp)
            } else if (view == item_share_zone) {
                val sp = Platform.ShareParams()
                sp.setText(mPuserInfo?.shareUrl)
                // QZone also gets the app name as its site.
                sp.setSite(App.app.getString(R.string.app_name))
                val qzone = ShareSDK.getPlatform(QZone.NAME)
                qzone.share(sp)
            } else if (view == item_share_copy_link) {
                // This throws if the profile has no share URL.
                putTextIntoClip(getHostActivity(), mPuserInfo?.shareUrl!!)
                showToast("复制成功")
            } else if (view == share_big_img) {
                // The share URL and the profile are forced non-null here, while docTemplate is
                // passed as it is.
                start(ShareBigImageFragment.newInstance(mPuserInfo!!.shareUrl!!, mPuserInfo!!.docTemplate))
            } else if (view == friend_share) {
                showLoadingDialog()
                addDisposable(DataManager.ins.getFmsg(UserManager.getToken()!!).observeOn(AndroidSchedulers.mainThread())
                        .doFinally { closeLoadingDialog() }
                        .subscribe({
                            if (it.isSuccessful()) {
                                if (it.dataIsNotNull()) {
                                    // Without a "msg" key the request ends silently, with no toast
                                    // and no picker.
                                    if (it.data!!.has("msg")) {
                                        val jsonPrimitive = it.data.getAsJsonPrimitive("msg")
                                        shareMsg = jsonPrimitive.asString
                                        // Let the user pick a contact's phone number
                                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                                        intent.type = "vnd.android.cursor.item/phone_v2"
                                        // The picker is started with request code 1, but
                                        // onActivityResult does not check it.
                                        startActivityForResult(intent, 1)
                                    }
                                }
                            } else {
                                showToast(it.msg)
                            }
                        }, {
                            showToast(it.message)
                        }))
            }
        }
    }

    private var shareMsg = ""

    /**
     * Runs for any result that returns a non-null intent, whatever the request or result code. The
     * returned URI is queried for number and display name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.also {
            val uri = it.data
            val cursor = context!!.contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME), null, null, null)

            try {
                // Column 0 is NUMBER because of the projection order, and each row opens its own
                // SMS screen. Spaces are stripped, so "12 34 56" becomes "123456".
                while (cursor.moveToNext()) {
                    //给联系人发送信息
                    val number = cursor.getString(0)
                    // shareMsg holds the last fetched text, or is empty if no fetch has succeeded
                    // yet.
                    sendSMS(number.replace(" ", ""), shareMsg)
                }
            } finally {
                cursor.close()
            }

        }
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes; PNG is lossless, so the quality of 100 has
     * no effect. With needRecycle set, the caller's bitmap is recycled and must not be drawn
     * afterwards.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }

        val result = output.toByteArray()
        try {
            // toByteArray has already copied the bytes, so closing the stream does not affect the
            // result.
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }


    /**
     * Opens the messaging app with the number and body prefilled, and the user still sends the
     * message there.
     */
    fun sendSMS(phoneNumber: String, message: String) {
        val smsUri = Uri.parse("smsto:$phoneNumber")
        val intent = Intent(Intent.ACTION_SENDTO, smsUri)
        intent.putExtra("sms_body", message)
        startActivity(intent)
    }

    companion object {
        fun newInstance(): ShareFragment {
            return ShareFragment()
        }
    }


}
