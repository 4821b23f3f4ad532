/*
 * Pairs two required non-null strings, docTemlate and qrcode_content, as one value.
 */
package com.syratia.app.data.models

data class ShareInfo(val docTemlate: String, val qrcode_content: String)
