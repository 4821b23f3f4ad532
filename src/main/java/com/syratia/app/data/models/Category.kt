/*
 * Category record; every nullable field defaults to an empty string or zero.
 */
package com.syratia.app.data.models

data class Category(
    val id: Int? = 0,
    val name: String? = "",
    val pic: String? = "",
    val sort: Int? = 0
)
