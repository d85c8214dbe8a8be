/*
 * Groups HeaderInsert children under one insert_container layout: bind inflates each child into
 * the ll_content LinearLayout in list order, and does nothing if that layout is missing.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import resources.R

/**
 * 복수의 [HeaderInsert]를 하나의 컨테이너로 묶어 표시한다.
 */
class InsertContainer(vararg _insertsList: HeaderInsert?) : DialogInsert {

    val inserts: MutableList<HeaderInsert> = mutableListOf()

    /**
     * Null entries in the varargs are dropped, so inserts holds only non-null children.
     */
    init {
        _insertsList.forEach { insert ->
            if (insert != null) {
                this.inserts.add(insert)
            }
        }
    }

    override fun getLayoutId() = R.layout.insert_container

    override fun bind(rootView: View, inflater: LayoutInflater) {
        val contentLayout = rootView.findViewById<LinearLayout>(R.id.ll_content) ?: return

        inserts.forEach { insert ->
            insert.createView(inflater, contentLayout)
        }
    }

    /**
     * Appends to inserts and returns this for chaining; entries added after bind appear only when
     * the container is bound again.
     */
    fun addInserts(_insertsList: List<HeaderInsert>): InsertContainer {
        _insertsList.forEach { insert ->
            this.inserts.add(insert)
        }
        return this
    }

}
