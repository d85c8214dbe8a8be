/*
 * Holds a row's view binding and hands its root view to RecyclerView.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class ItemViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
