package com.syratia.app.util

import com.google.gson.Gson

/**
 * JSON through one shared Gson: objects to text for storage and for the asset pages, and back.
 */
object JsonParser {

    private val gson = Gson()

    @JvmStatic
    fun serializeToJson(obj: Any?): String = gson.toJson(obj)

    /** An empty or null text gives null. */
    @JvmStatic
    fun <T> deserializeByJson(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)
}
