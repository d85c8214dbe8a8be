/*
 * Parcels a modal pager tab as its enum name, so a tab put into a Bundle comes back as the same
 * constant.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager

import android.os.Parcel
import android.os.Parcelable

/** A tab of the modal pager: the broadcast's products, or the live's coupons. */
enum class CalreDexViewerModalPagerTab : Parcelable {
    PRODUCT,
    COUPON;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalreDexViewerModalPagerTab> {
            // A missing name reads as an empty string, and valueOf then throws, since no constant
            // has that name.
            override fun createFromParcel(source: Parcel) = valueOf(source.readString().orEmpty())

            override fun newArray(size: Int): Array<CalreDexViewerModalPagerTab?> = arrayOfNulls(size)
        }
    }
}
