/*
 * Types the measure-result page's views. The page binding is abstract: bind builds
 * ToolMeasureDistanceResultBindingImpl and inflate uses DataBindingUtil, while the two included
 * layouts have bindings of their own. The measure fragment writes the tool's text into the top
 * part's tvResult and the shooting height into the center part's tvHeight; the neighbouring
 * tvModifyHeight opens the height dialog.
 */
package com.garrilix.smzs.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.garrilix.smzs.R

/** The measure-result page: its bar, picture, the two included parts and the ad container. */
abstract class ToolMeasureDistanceResultBinding protected constructor(
    root: View,
    val measureResultTop: MeasureResultTopLayoutBinding,
    val measureResultCenter: MeasureResultCenterLayoutBinding,
    val topIv: ImageView,
    val flTranslucent: View,
    val backIv: View,
    val titleTv: TextView,
    val ruleTv: View,
    val ttAdContainer: FrameLayout
) : ViewDataBinding(root) {

    companion object {
        @JvmStatic fun bind(view: View): ToolMeasureDistanceResultBinding = ToolMeasureDistanceResultBindingImpl(view)
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ToolMeasureDistanceResultBinding =
            DataBindingUtil.inflate(inflater, R.layout.tool_measure_distance_result, parent, attach)
    }
}

/**
 * Binding of the top included layout; its only view is the result text.
 */
class MeasureResultTopLayoutBinding(root: View) : ViewDataBinding(root) {
    val tvResult: TextView = root.findViewById(R.id.tvResult)

    companion object {
        @JvmStatic fun bind(view: View) = MeasureResultTopLayoutBinding(view)
    }
}

/**
 * Binding of the center included layout: the height text and the view that opens height editing.
 */
class MeasureResultCenterLayoutBinding(root: View) : ViewDataBinding(root) {
    val tvHeight: TextView = root.findViewById(R.id.tvHeight)
    val tvModifyHeight: View = root.findViewById(R.id.tvModifyHeight)

    companion object {
        @JvmStatic fun bind(view: View) = MeasureResultCenterLayoutBinding(view)
    }
}
