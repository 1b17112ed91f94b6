/*
 * Hand-written view bindings over the shared scan result layout. ToolIncludeTitleBinding wraps the
 * included title bar. ScanResultPageBinding looks up the common views once, at construction, and
 * gives subclasses two hooks: showViewModel observes the view model's button text and result text,
 * and onClicks wires the save and back buttons. Subclasses pass in their title and expose the
 * views under their own names.
 */
package com.garrilix.tool.scan.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.smzs.viewmodel.ToolScanResultViewModel
import com.garrilix.tool.scan.R
import com.hjq.bar.TitleBar

/** The included title bar: the layout's root is the bar. */
class ToolIncludeTitleBinding(root: View) : ViewDataBinding(root) {
    /**
     * The cast throws if the included layout's root is not a TitleBar.
     */
    val titleBar: TitleBar = root as TitleBar

    companion object {
        @JvmStatic fun bind(view: View) = ToolIncludeTitleBinding(view)
    }
}

/**
 * The layout the scan result pages share (tool_fragment_scan_result): the photo, the result text or
 * list, the back and save buttons; each page's binding names its views as its page does.
 */
abstract class ScanResultPageBinding(root: View, title: String) : ViewDataBinding(root) {
    val flTranslucent: View = root.findViewById(R.id.flTranslucent)
    /**
     * The title is set once, here, from the subclass's constructor argument.
     */
    protected val titleInclude = ToolIncludeTitleBinding.bind(root.findViewById(R.id.includeTitle)).also { it.titleBar.title = title }
    protected val image: ImageView = root.findViewById(R.id.ivResultImage)
    protected val list: RecyclerView = root.findViewById(R.id.rvResultList)
    protected val ad: FrameLayout = root.findViewById(R.id.flAdContainer)
    private val resultText: TextView = root.findViewById(R.id.tvResultText)
    private val saveButton: TextView = root.findViewById(R.id.btnSave)

    /** Shows the page's button text and result text as the view model holds them. */
    protected fun showViewModel(viewModel: ToolScanResultViewModel?, withButton: Boolean = true) {
        // Without a lifecycleOwner on the binding, nothing is observed or shown, so set it before
        // passing the view model.
        val owner = lifecycleOwner ?: return
        // Pages without a button hide it and never observe buttonText.
        saveButton.visibility = if (withButton) View.VISIBLE else View.GONE
        if (withButton) viewModel?.buttonText?.observe(owner) { saveButton.text = it }
        viewModel?.resultText?.observe(owner) {
            resultText.text = it
            // Null or empty text hides the view instead of leaving a blank gap.
            resultText.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * A null save still installs a listener, which then does nothing.
     */
    protected fun onClicks(save: (() -> Unit)?, back: () -> Unit) {
        saveButton.setOnClickListener { save?.invoke() }
        root.findViewById<View>(R.id.btnBack).setOnClickListener { back() }
    }

    companion object {
        /**
         * Inflates with attach false and adds the view by hand when asked, so the returned view is
         * always the layout's root and never the parent; with a null parent, nothing is added.
         */
        internal fun inflateView(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): View =
            inflater.inflate(R.layout.tool_fragment_scan_result, parent, false).also { if (attach) parent?.addView(it) }
    }
}
