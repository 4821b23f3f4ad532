/*
 * Pairs a mutable header with an optional list of BillEntity items.
 */
package com.syratia.app.data.models

data class BillModel(
    var header: String,
    val childs: ArrayList<BillEntity>?
)
