/*
 * Turns a text view into a one-minute countdown button: startTimer disables it and shows the
 * remaining seconds on each tick, while cancel or the timer finishing restores the fixed label and
 * re-enables it. Only one CountDownTimer is held, so each restart, and detaching from the window,
 * stops the previous one first.
 */
package com.belvolix.base.views

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

/**
 * 获取验证码控件
 */
class CountDownView : TextView {
    private var mCountDownTimer: CountDownTimer? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, style: Int) : super(context, attrs, style)

    /**
     * 启动倒计时
     */
    fun startTimer() {
        cancel()
        mCountDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                text = "获取验证码"
                isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so for example 59400 ms left shows "59 秒".
                text = "${millisUntilFinished / 1000} 秒"
            }

        }
        mCountDownTimer?.start()
        isEnabled = false
    }

    /**
     * 取消计时，恢复初始状态
     */
    fun cancel() {
        mCountDownTimer?.also {
            it.cancel()
            text = "获取验证码"
            isEnabled = true
        }
    }

    override fun onDetachedFromWindow() {
        cancel()
        super.onDetachedFromWindow()
    }
}
