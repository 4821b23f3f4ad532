/*
 * Adapts an RxJava ResourceObserver so callers implement only onSuccess, while server-reported
 * failures and network errors become toasts or a login event. onNext routes unsuccessful
 * ApiResponse values through errorHandler and customErrorHandler, onError maps exception types to
 * messages, and both onError and onComplete end in onFinish, which closes the loading dialog.
 * Every callback is skipped once the weakly held Context has been collected.
 */
package com.prilaria.sdk.rx

import android.content.Context
import android.widget.Toast
import com.syratia.app.App
import com.syratia.app.data.event.LoginEvent
import com.syratia.app.data.models.ApiResponse
import com.syratia.app.ui.base.BaseActivity
import com.google.gson.JsonParseException
import io.reactivex.observers.ResourceObserver
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

abstract class SimpleResourceObserver<T>(context: Context) : ResourceObserver<T>() {
    /**
     * Held weakly so a pending request does not keep the screen's Context reachable.
     */
    private val mContextReference: WeakReference<Context> = WeakReference<Context>(context)
    abstract fun onSuccess(t: T)

    override fun onNext(value: T) {
        if (isActive) {
            // A response whose isSuccessful is false becomes an AppException with its own code and
            // msg, so it reaches the same handler as a thrown AppException.
            if (value is ApiResponse<*> && !value.isSuccessful()) {
                errorHandler(AppException(value.code, value.msg))
            } else {
                onSuccess(value)
            }
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        if (isActive) {
            // Throwables that are not Exceptions are only printed, yet onFinish still runs.
            if (e is Exception) {
                if (e is ConnectException) {
                    Toast.makeText(App.app, "服务器开小差去了,请稍后重试!", Toast.LENGTH_SHORT)
                        .show()
                } else if (e is SocketTimeoutException) {
                    Toast.makeText(App.app, "服务器开小差去了,请稍后重试!", Toast.LENGTH_SHORT)
                        .show()
                } else if (e is JsonParseException) {
                    Toast.makeText(App.app, "数据解析失败", Toast.LENGTH_SHORT).show()
                } else if (e is HttpException) {
                    // Shows the HTTP status message followed by code: and the status number.
                    Toast.makeText(
                        App.app,
                        e.response().message() + "code:" + e.response().code(),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (e is UnknownHostException) {
                    Toast.makeText(App.app, "请开启网络", Toast.LENGTH_SHORT).show()
                } else if (e is AppException) {
                    errorHandler(e)
                } else {
                    otherErrorHandler(e)
                }
            }
            onFinish()
        }
    }

    override fun onComplete() {
        if (isActive) {
            onFinish()
        }
    }

    private val isActive: Boolean
        get() = mContextReference.get() != null

    /**
     * Overridable; the default acts only when the Context is a BaseActivity.
     */
    open fun onFinish() {
        val context = mContextReference.get()
        if (context is BaseActivity) {
            context.closeLoadingDialog()
        }
    }

    open fun otherErrorHandler(e: Throwable) {
        Toast.makeText(App.app, e.message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 默认错误处理逻辑
     *
     * @param exception
     */
    open fun errorHandler(exception: AppException) {
        customErrorHandler(exception.code, exception.message)
    }

    /**
     * 默认错误处理逻辑
     *
     * @param errorCode
     * @param message
     */
    open fun customErrorHandler(errorCode: Int, message: String?) {
        // Error code 20001 posts a LoginEvent on the default EventBus instead of showing the
        // message.
        if (errorCode == 20001) {
            EventBus.getDefault().post(LoginEvent())
        } else {
            Toast.makeText(App.app, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 特殊错误处理逻辑
     *
     * @param errorCode
     * @param message
     */
    open fun customAuthErrorHandler(errorCode: Int, message: String?) {}
}
