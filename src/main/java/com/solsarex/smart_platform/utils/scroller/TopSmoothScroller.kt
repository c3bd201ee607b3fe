/*
 * Smooth scroller for RecyclerView that lines up the target item's start edge with the list's
 * start on both axes.
 */
package com.solsarex.smart_platform.utils.scroller

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
