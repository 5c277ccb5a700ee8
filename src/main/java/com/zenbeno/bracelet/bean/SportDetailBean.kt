/*
 * Bundles optional lists of daily and monthly sport records into one Parcelable, handing each
 * element to the CREATOR of SportDayBean or SportMonthBean.
 */
package com.zenbeno.bracelet.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 运动数据结构
 * @property dayList 日数据
 * @property monthList 月数据
 * @constructor
 */
data class SportDetailBean(
    val dayList: MutableList<SportDayBean>?,
    val monthList: MutableList<SportMonthBean>?
):Parcelable {
    /**
     * Reads the day list before the month list, matching writeToParcel; writeTypedList marks a
     * null list so createTypedArrayList returns null again.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(SportDayBean),
        parcel.createTypedArrayList(SportMonthBean)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(dayList)
        parcel.writeTypedList(monthList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SportDetailBean> {
        override fun createFromParcel(parcel: Parcel): SportDetailBean {
            return SportDetailBean(parcel)
        }

        override fun newArray(size: Int): Array<SportDetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
