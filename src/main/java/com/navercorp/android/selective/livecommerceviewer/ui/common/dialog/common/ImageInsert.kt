/*
 * Shows a single drawable in the image_insert layout.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import resources.R

/**
 * 이미지 영역을 표시하는 기본 컴포넌트.
 */
class ImageInsert(@DrawableRes private val imageResId: Int) : DialogInsert {

    override fun getLayoutId() = R.layout.image_insert

    override fun bind(rootView: View, inflater: LayoutInflater) {
        // A resource id of 0 skips setImageResource, leaving whatever the layout itself puts in
        // the ImageView.
        if (this.imageResId != 0) {
            rootView.findViewById<ImageView>(R.id.imageView)?.setImageResource(this.imageResId)
        }
    }

}
