/*
 * Holds a bank account record with nullable fields and defaults, and implements Parcelable so it
 * can travel in a Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order with matching calls, or values shift into the wrong fields.
 */
package com.syratia.app.data.models

import android.os.Parcel
import android.os.Parcelable

data class BankEntity(
        val id: Int?=0,
        val type: Int?=0,
        val account: String?="",
        val realName: String?="",
        val bankName: String?="",
        val puserId: Int?=0,
        val bankMobile: String?="",
        val createTime: String?=""
):Parcelable{
    /**
     * Nullable Int fields use readValue, which returns the null that writeValue wrote; readInt
     * could not carry null.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(this.id)
        dest.writeValue(this.type)
        dest.writeString(this.account)
        dest.writeString(this.realName)
        dest.writeString(this.bankName)
        dest.writeValue(this.puserId)
        dest.writeString(this.bankMobile)
        dest.writeString(this.createTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which Android looks up when recreating the
         * object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BankEntity> = object : Parcelable.Creator<BankEntity> {
            override fun createFromParcel(source: Parcel): BankEntity {
                return BankEntity(source)
            }

            override fun newArray(size: Int): Array<BankEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
