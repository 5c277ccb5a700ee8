/*
 * Holds one sport record with calorie, distance, duration, type and several time and device
 * strings, and makes it Parcelable so it can be passed in an Android Parcel. writeToParcel writes
 * the eight fields in declaration order, and the Parcel constructor reads them back in that same
 * order, so the two must change together.
 */
package com.zenbeno.bracelet.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 运动详情
 * @property calorie Int
 * @property createTime String?
 * @property deviceSn String?
 * @property deviceTime String?
 * @property distance Int
 * @property time String?
 * @property timeLength Int
 * @property type Int
 * @constructor
 */
data class SportDayBean(
    val calorie: Int,
    val createTime: String?,
    val deviceSn: String?,
    val deviceTime: String?,
    val distance: Int,
    val time: String?,
    val timeLength: Int,
    val type: Int
): Parcelable {
    /**
     * Reads ints and nullable strings in exactly the order writeToParcel wrote them; any mismatch
     * shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(calorie)
        parcel.writeString(createTime)
        parcel.writeString(deviceSn)
        parcel.writeString(deviceTime)
        parcel.writeInt(distance)
        parcel.writeString(time)
        parcel.writeInt(timeLength)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SportDayBean> {
        override fun createFromParcel(parcel: Parcel): SportDayBean {
            return SportDayBean(parcel)
        }

        override fun newArray(size: Int): Array<SportDayBean?> {
            return arrayOfNulls(size)
        }
    }
}
