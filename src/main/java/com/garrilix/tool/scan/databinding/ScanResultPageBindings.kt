/*
 * One binding per scan result page, all built on the shared layout in ScanResultPageBinding. Each
 * one renames the shared views to what its page expects. It turns its page's view model and click
 * handler into calls to showViewModel and onClicks. Each one is inflated through inflateView with
 * its own fixed title.
 */
package com.garrilix.tool.scan.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garrilix.smzs.ui.fragment.ToolAllScanResultFragment
import com.garrilix.smzs.ui.fragment.ToolAnimalResultFragment
import com.garrilix.smzs.ui.fragment.ToolFoodResultFragment
import com.garrilix.smzs.ui.fragment.ToolLocationResultFragment
import com.garrilix.smzs.ui.fragment.ToolTextResultFragment
import com.garrilix.smzs.viewmodel.ToolScanResultViewModel

/**
 * The food page keeps the save button: assigning vm starts observing, and assigning click wires
 * both save and back.
 */
class ToolFragmentFoodResultBinding(root: View) : ScanResultPageBinding(root, "菜品识别结果") {
    val adContainer get() = ad
    val ivPreview get() = image
    val titleBar get() = titleInclude
    val rvList get() = list
    /**
     * The setter needs the binding's lifecycleOwner already set, or showViewModel does nothing.
     */
    var vm: ToolScanResultViewModel? = null
        set(value) { field = value; showViewModel(value) }
    var click: ToolFoodResultFragment.ClickProxy? = null
        set(value) { field = value; onClicks({ value?.onSaveClick() }) { value?.onBackClick() } }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ToolFragmentFoodResultBinding(inflateView(inflater, parent, attach))
    }
}

/**
 * The text page has no save button: showViewModel hides it and the save action is null, so only
 * back does anything.
 */
class ToolFragmentTextResultBinding(root: View) : ScanResultPageBinding(root, "文字识别结果") {
    val ivResult get() = image
    val includeTitle get() = titleInclude
    var viewModel: ToolScanResultViewModel? = null
        set(value) { field = value; showViewModel(value, withButton = false) }
    var proxyClick: ToolTextResultFragment.BackHandler? = null
        set(value) { field = value; onClicks(null) { value?.goBack() } }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ToolFragmentTextResultBinding(inflateView(inflater, parent, attach))
    }
}

/**
 * The animal page is wired like the food page, with the list exposed as recyclerView.
 */
class ToolFragmentAnimalResultBinding(root: View) : ScanResultPageBinding(root, "识别结果") {
    val adContainer get() = ad
    val resultImage get() = image
    val titleLayout get() = titleInclude
    val recyclerView get() = list
    var viewModel: ToolScanResultViewModel? = null
        set(value) { field = value; showViewModel(value) }
    var click: ToolAnimalResultFragment.ClickProxy? = null
        set(value) { field = value; onClicks({ value?.onSaveClick() }) { value?.onBackClick() } }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ToolFragmentAnimalResultBinding(inflateView(inflater, parent, attach))
    }
}

/**
 * The location page exposes no list; save and back go to its ClickHandler.
 */
class ToolFragmentLocationResultBinding(root: View) : ScanResultPageBinding(root, "识别结果") {
    val adContainer get() = ad
    val resultImage get() = image
    val titleBarInclude get() = titleInclude
    var vm: ToolScanResultViewModel? = null
        set(value) { field = value; showViewModel(value) }
    var click: ToolLocationResultFragment.ClickHandler? = null
        set(value) { field = value; onClicks({ value?.onSaveClick() }) { value?.onBackClick() } }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ToolFragmentLocationResultBinding(inflateView(inflater, parent, attach))
    }
}

/**
 * On the all-things page, setter methods take the view model and click handler instead of
 * properties, so the binding keeps no reference to either.
 */
class ToolFragmentAllScanResultBinding(root: View) : ScanResultPageBinding(root, "万物识别结果") {
    val flAd get() = ad
    val ivScanImage get() = image
    val includeTitle get() = titleInclude
    val rvResult get() = list

    /**
     * Like the property setters, this needs a lifecycleOwner set first.
     */
    fun setVm(viewModel: ToolScanResultViewModel) = showViewModel(viewModel)

    fun setClick(click: ToolAllScanResultFragment.ResultActions) = onClicks({ click.onSaveClick() }) { click.onBackClick() }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ToolFragmentAllScanResultBinding(inflateView(inflater, parent, attach))
    }
}
