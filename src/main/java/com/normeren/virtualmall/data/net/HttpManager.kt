/*
 * Provides one process-wide OkHttp client and Retrofit instance, both built lazily on first use,
 * from which API service proxies are created. The Retrofit instance is built on top of the OkHttp
 * client, so first access to either one creates the client. Every request goes through an
 * interceptor that adds a token header whenever the user manager reports one, with 30-second read
 * and connect timeouts.
 */
package com.normeren.virtualmall.data.net

import com.syratia.app.data.UserManager
import com.normeren.virtualmall.data.api.ApiConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class HttpManager private constructor() {


    /**
     * Lazy so the client is built only on first access; initRetrofit reads it, so it exists before
     * Retrofit is configured.
     */
    private val mOkHttpClient: OkHttpClient by lazy { initOkHttp() }

    private val mRetrofit: Retrofit by lazy { initRetrofit() }

    val okHttpClient: OkHttpClient
        get() = mOkHttpClient

    val retrofit: Retrofit
        get() = mRetrofit

    fun <T> create(service: Class<T>): T {
        return mRetrofit.create(service)
    }

    /**
     * The JVM initialises the holder object only when getIns first touches it, giving a single,
     * lazily created instance.
     */
    private object SingletonHolder {
        val INS = HttpManager()
    }

    companion object{

        fun getIns() = SingletonHolder.INS
    }

    private fun initRetrofit(): Retrofit {

        return Retrofit.Builder()
                .baseUrl(ApiConfig._SERVER_ADDRESS) //主机地址
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    private fun initOkHttp(): OkHttpClient {

        return OkHttpClient.Builder()
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                /*设置token字段*/
                .addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain?): Response? {
                        // The incoming request is copied into a builder so headers can be added;
                        // if the chain is null, the request stays null too.
                        val request = chain?.request()?.newBuilder()
                        /*token字段*/
                        if (UserManager.isToken() && null != request) {
                            // addHeader appends rather than replaces, so a token header already on
                            // the request would be kept alongside this one.
                            request.addHeader("token", UserManager.getToken())
                        }
                        return chain?.proceed(request?.build())
                    }
                })
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .build()
    }
}
