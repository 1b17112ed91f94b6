// Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served here): a popup shown in its own
// full-screen Dialog over the activity, with a shadow behind its implLayoutId content. onCreate
// runs once, at the first show; onShow at each show; onDismiss at each dismiss. It is a
// LifecycleOwner, started while shown and destroyed with its activity.
package com.lxj.xpopup.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class BasePopupView(context: Context) : FrameLayout(context), LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry

    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true
    var builderMaxWidth = 0
    var shadowBgColor = Color.parseColor("#7F000000")

    /** The Dialog that holds the popup while it is shown. */
    var dialog: Dialog? = null
        private set

    lateinit var popupImplView: View
        private set

    var isShow = false
        private set

    val isDismiss: Boolean get() = !isShow

    private var created = false

    open fun getImplLayoutId(): Int = 0
    open fun getMaxWidth(): Int = builderMaxWidth
    open fun getPopupWidth(): Int = 0
    open fun getPopupHeight(): Int = 0

    /** Where the content sits in the full-screen popup. */
    protected open val contentGravity: Int = Gravity.CENTER

    protected open fun onCreate() {}
    protected open fun onShow() {}
    protected open fun onDismiss() {}

    private fun activity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /**
     * Shows at once with no animation, where the library animates the content in and fades the
     * shadow behind it.
     */
    fun show(): BasePopupView {
        if (isShow) return this
        val activity = activity() ?: return this
        if (activity.isFinishing) return this
        if (!created) {
            created = true
            popupImplView = DataBindingUtil.tagLayout(LayoutInflater.from(context).inflate(getImplLayoutId(), this, false), getImplLayoutId())
            val width = getPopupWidth().takeIf { it != 0 } ?: popupImplView.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT
            val height = getPopupHeight().takeIf { it != 0 } ?: popupImplView.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
            val max = getMaxWidth()
            addView(popupImplView, LayoutParams(if (max > 0 && width < 0) max.coerceAtMost(resources.displayMetrics.widthPixels) else width, height, contentGravity))
            popupImplView.isClickable = true
            setOnClickListener { if (dismissOnTouchOutside) dismiss() }
            registry.currentState = Lifecycle.State.CREATED
            (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dialog?.dismiss()
                    registry.currentState = Lifecycle.State.DESTROYED
                }
            })
            onCreate()
        }
        setBackgroundColor(shadowBgColor)
        val popupDialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            (this@BasePopupView.parent as? ViewGroup)?.removeView(this@BasePopupView)
            setContentView(this@BasePopupView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setCancelable(false)
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && dismissOnBackPressed) dismiss()
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
        dialog = popupDialog
        isShow = true
        popupDialog.show()
        registry.currentState = Lifecycle.State.RESUMED
        onShow()
        return this
    }

    /**
     * The Dialog closes and onDismiss runs at once; in the library onDismiss comes only after the
     * dismiss animation ends.
     */
    open fun dismiss() {
        if (!isShow) return
        isShow = false
        dialog?.dismiss()
        if (registry.currentState.isAtLeast(Lifecycle.State.CREATED)) registry.currentState = Lifecycle.State.CREATED
        onDismiss()
    }
}
