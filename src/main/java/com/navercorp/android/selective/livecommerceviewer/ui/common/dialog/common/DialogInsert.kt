/*
 * Defines a dialog building block. createView inflates getLayoutId without attaching it, adds the
 * view to the container itself and then calls bind, so bind always sees a view that is already in
 * the hierarchy.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 다이얼로그의 구성 요소. 레이아웃과 바인딩 로직을 포함한다.
 */
interface DialogInsert {

    fun getLayoutId(): Int

    fun bind(rootView: View, inflater: LayoutInflater)

    fun createView(inflater: LayoutInflater, container: ViewGroup): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        container.addView(view)
        bind(view, inflater)
        return view
    }

    fun addTo(list: MutableList<DialogInsert>) {
        list.add(this)
    }
}
