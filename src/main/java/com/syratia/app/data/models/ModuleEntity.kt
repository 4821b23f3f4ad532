/*
 * Holds one module record; every field is nullable, defaulting to zero or empty.
 */
package com.syratia.app.data.models

data class ModuleEntity(
    val id:Int?=0,
    val name:String?="",
    val pic:String?="",
    val position:Int?=0,
    val sort:Int?=0,
    val desctxt:String?=""
)
