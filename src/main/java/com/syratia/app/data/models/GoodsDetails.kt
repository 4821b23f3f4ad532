/*
 * Carries one goods' detail fields and moves them through a Parcel. writeToParcel writes the
 * fields in declaration order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order into the primary constructor. favorite is the only mutable field; every other
 * field is fixed once built.
 */
package com.syratia.app.data.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The goods detail returned by getGoodsDetails; Gson fills the fields by name. It is passed on to
 * the share and poster screens in a Bundle, hence Parcelable. favorite is 1 for a goods the user
 * has collected (as in GoodsEntity); callers read it through isFavorite and change it with
 * setFavorite.
 */
data class GoodsDetails(
        val tradeId: String? = "",
        val shortTitle: String? = "",
        val imgUrl: String? = "",
        val imgList: ArrayList<String>? = null,
        val videoAddress: String? = "",
        val tradePrice: String? = "",
        val couponPrice: String? = "",
        val couponMoney: Float? = 0f,
        val couponAddress: String? = "",
        val commissionRate: String? = "",
        val commissionMoney: Double? = 0.0,
        val salesVolume: Int? = 0,
        val shopName: String? = "",
        val isTmall: Int? = 0,
        val isJu: Int? = 0,
        val isTqg: Int? = 0,
        val describeGrade: String? = "",
        val logisticsGrade: String? = "",
        val serveGrade: String? = "",
        val tbPWD: String? = "",
        private var favorite: Int? = 0
) : Parcelable {

    /**
     * Any value other than 1, including null or the default 0, reads as not collected.
     */
    val isFavorite: Boolean
        get() = favorite == 1

    /**
     * Changes this instance in place; favorite is a primary-constructor property, so equals and
     * hashCode change with it.
     */
    fun setFavorite(favorite: Int) {
        this.favorite = favorite
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it; adding, removing or moving a
     * field on one side only shifts every later value. The casts assume the boxed number types
     * that writeValue wrote.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.createStringArrayList(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Float::class.java.classLoader) as Float?,
            source.readString(),
            source.readString(),
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue keeps a null number null on the way back.
        dest.writeString(this.tradeId)
        dest.writeString(this.shortTitle)
        dest.writeString(this.imgUrl)
        // A null list is written as null, and createStringArrayList reads it back as null.
        dest.writeStringList(this.imgList)
        dest.writeString(this.videoAddress)
        dest.writeString(this.tradePrice)
        dest.writeString(this.couponPrice)
        dest.writeValue(this.couponMoney)
        dest.writeString(this.couponAddress)
        dest.writeString(this.commissionRate)
        dest.writeValue(this.commissionMoney)
        dest.writeValue(this.salesVolume)
        dest.writeString(this.shopName)
        dest.writeValue(this.isTmall)
        dest.writeValue(this.isJu)
        dest.writeValue(this.isTqg)
        dest.writeString(this.describeGrade)
        dest.writeString(this.logisticsGrade)
        dest.writeString(this.serveGrade)
        dest.writeString(this.tbPWD)
        // Written last to match the last argument the Parcel constructor reads.
        dest.writeValue(this.favorite)
    }

    /**
     * No field holds a file descriptor, so no contents flag is set.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GoodsDetails> = object : Parcelable.Creator<GoodsDetails> {
            override fun createFromParcel(source: Parcel): GoodsDetails {
                return GoodsDetails(source)
            }

            // The slots start as null and are filled by whoever reads the typed array.
            override fun newArray(size: Int): Array<GoodsDetails?> {
                return arrayOfNulls(size)
            }
        }
    }
}
