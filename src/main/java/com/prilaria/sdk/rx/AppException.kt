/*
 * Exception carrying a numeric error code with its message; code defaults to 0.
 */
package com.prilaria.sdk.rx

data class AppException(val code: Int = 0, val msg: String?) : Exception(msg)
