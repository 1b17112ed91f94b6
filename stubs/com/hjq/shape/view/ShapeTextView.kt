// Stand-in for ShapeView's ShapeTextView (com.hjq.shape, not served here): a TextView; the layouts
// give it its shape as a background drawable.
package com.hjq.shape.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The library's shape attributes are ignored, so no background drawable is built from them.
 */
class ShapeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
