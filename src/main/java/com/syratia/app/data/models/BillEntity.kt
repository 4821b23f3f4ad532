package com.syratia.app.data.models

data class BillEntity(
    val amount: String? = "",
    val createTime: String? = "",
    val categoryName: String? = "",
    val categoryId: Int? = 0,
    val time: String? = ""
) {
    // Second "-"-separated part of time, or "" when there is none
    fun getMonth(): String {
        this.time?.let {
            // For example, "x-07-y" yields "07", and a time with no "-" yields "".
            return it.split("-").getOrNull(1) ?: ""
        }
        return ""
    }
}
