/*
 * Carries one month's sport totals as a Parcelable, with duration and time stored as ints and
 * distance and calorie stored as floats.
 */
package com.zenbeno.bracelet.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 每个月运动数据的结构
 * @property timeLength Int
 * @property distance Float
 * @property calorie Float
 * @property time Int
 * @constructor
 */
data class SportMonthBean(
    val timeLength: Int,
    val distance: Float,
    val calorie: Float,
    val time: Int
) : Parcelable {
    /**
     * Reads int, float, float, int in the order writeToParcel writes them; changing a field's type
     * on only one side corrupts every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(timeLength)
        parcel.writeFloat(distance)
        parcel.writeFloat(calorie)
        parcel.writeInt(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SportMonthBean> {
        override fun createFromParcel(parcel: Parcel): SportMonthBean {
            return SportMonthBean(parcel)
        }

        override fun newArray(size: Int): Array<SportMonthBean?> {
            return arrayOfNulls(size)
        }
    }

}
