/*
 * Wraps a server reply with its code, message and optional data; success means code 0, and each
 * isSuccessful call with code 20001 posts a LoginEvent.
 */
package com.syratia.app.data.models

import com.syratia.app.data.event.LoginEvent

import org.greenrobot.eventbus.EventBus

data class ApiResponse<T>(val code:Int, val msg:String, val data:T?){

    fun isSuccessful():Boolean{
        if(code==20001){
            //发送登录事件
            EventBus.getDefault().post(LoginEvent())
        }
        return code==0;
    }

    fun dataIsNotNull():Boolean{
        return data!=null;
    }

}
