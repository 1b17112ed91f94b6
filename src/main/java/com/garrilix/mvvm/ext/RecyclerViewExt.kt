/*
 * Configures a RecyclerView in one chained call (layout manager, then adapter, then nested
 * scrolling) and returns the same view so further calls can follow.
 */
package com.garrilix.mvvm.ext

import androidx.recyclerview.widget.RecyclerView

/** Sets up a list: its layout manager, its adapter, and whether it scrolls inside a nested parent. */
fun RecyclerView.linear(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    isScroll: Boolean = true
): RecyclerView = apply {
    this.layoutManager = layoutManager
    this.adapter = adapter
    isNestedScrollingEnabled = isScroll
}
