/*
 * Caches the signed-in user and token in memory and keeps them in the private "_user_info"
 * preferences, loading each lazily on first use. The user is stored as Base64 text of its JSON
 * under "_user", and the token is stored under "_token". The login phone lives in a separate
 * "_user_phone" file that clear leaves alone. fetchUserInfo sends the stored token to
 * selectMyPage, and on a successful reply on the main thread it saves the returned user and then
 * hands it to every registered observer.
 */
package com.syratia.app.data

import android.content.Context
import android.text.TextUtils

import com.syratia.app.App
import com.syratia.app.data.models.User
import com.syratia.app.util.JsonParser
import com.prilaria.feedel.data.DataManager
import com.prilaria.sdk.rx.AppException

import io.reactivex.android.schedulers.AndroidSchedulers

object UserManager{
    /**
     * As a set, adding the same observer twice keeps one entry, and notification follows insertion
     * order.
     */
    private var mObservers: MutableSet<IUserInfoObserver> = mutableSetOf();

    @Volatile
    private var mUser: User? = null
    @Volatile
    private var mToken: String? = ""


    fun clear(){
        // Removes the stored user and token in one edit, so later getters reload from the emptied
        // file.
        App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit().clear().apply();
        mToken = null;
        mUser = null;
    }

    fun saveUserInfo(user: User?) {
        if (user != null) {
            val json = JsonParser.serializeToJson(user)
            val bytes = json.toByteArray()
            // Encoded with DEFAULT flags to match the decode in getUser; changing one side alone
            // breaks reading saved users.
            val encoded = String(android.util.Base64.encode(bytes, android.util.Base64.DEFAULT))
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit().putString("_user", encoded).apply();
            mUser = user;
        }
    }

    fun getUser(): User? {
        if(mUser==null){
            val encoded = App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).getString("_user", "");
            val json = String(android.util.Base64.decode(encoded, android.util.Base64.DEFAULT));
            mUser = JsonParser.deserializeByJson(json, User::class.java);
        }
        return mUser;
    }

    /**
     * 更新用户信息
     *
     * @param user
     */
    fun refreshUser(user: User?) {
        saveUserInfo(user);
    }


    fun isLogin(): Boolean {
        return getUser() != null;
    }

    fun isToken(): Boolean {
        return !TextUtils.isEmpty(getToken());
    }

    fun saveLoginInfo(phone: String) {
        App.app.getSharedPreferences("_user_phone", Context.MODE_PRIVATE).edit().putString("_phone", phone).apply();
    }

    fun getLoginInfo(): String? {
        return App.app.getSharedPreferences("_user_phone", Context.MODE_PRIVATE).getString("_phone", "");
    }


    fun getToken(): String? {
        // Any null or empty cached value re-reads preferences, so with no saved token every call
        // hits storage. For example, after saveToken(null) the next call returns the token saved
        // earlier, because null is never written.
        if (TextUtils.isEmpty(mToken)) {
            mToken = App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).getString("_token", "");
        }
        return mToken;
    }

    fun saveToken(token: String?) {
        if (token != null) {
            App.app.getSharedPreferences("_user_info", Context.MODE_PRIVATE).edit().putString("_token", token).apply();
        }
        mToken = token;
    }

    /**
     * The lock covers only starting the request; the reply arrives later on the main thread, after
     * the lock is released. With no non-empty token nothing is sent.
     */
    @Synchronized
    fun fetchUserInfo() {

        if (isToken()) {
            val token = getToken()!!;
            DataManager.ins.selectMyPage(token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ it ->
                        if(it.isSuccessful()){
                            refreshUser(it.data);
                            it.data?.apply {
                                notifyListener(this);
                            }
                        }
                    }, { err ->
                        err.printStackTrace();
                    });

        }

    }

    @Synchronized
    fun fetchUserInfo(l: OnFetchUserListener) {
        if (isToken()) {
            val token = getToken()!!;
            DataManager.ins.selectMyPage(token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ it ->
                        if(it.isSuccessful()){
                            refreshUser(it.data);
                            it.data?.apply {
                                l.onSuccess(this)
                                notifyListener(this);
                            }
                        }else{
                            var e = AppException(it.code,it.msg);
                            l.onError(e)
                        }
                    }, { err ->
                        var e = AppException(0,err.message)
                        l.onError(e);
                    });

        }
    }

    fun refreshToken(token: String?) {
        token?.apply {
            getUser()?.apply {
                refreshUser(this);
            }
        }
    }

    @Synchronized
    fun addUserInfoObserver(observer: IUserInfoObserver) {
        mObservers.add(observer);
    }

    @Synchronized
    fun removeUserInfoObserver(observer: IUserInfoObserver) {
        if (mObservers.isNotEmpty()) {
            mObservers.remove(observer);
        }
    }

    private fun notifyListener(u: User) {
        for (mListener in mObservers) {
            mListener.onChange(u)
        }
    }

    /**
     * 个人用户信息观察者
     */
    interface IUserInfoObserver {
        fun onChange(user: User);
    }

    interface OnFetchUserListener{
        fun onSuccess(user:User);
        fun onError(e:AppException);
        fun onAuthExpire();
    }
}
