// Stand-in for the data-binding runtime's ViewDataBinding (the runtime is not served here): the
// base of the hand-written *Binding classes, which hold the views of one layout and wire their
// variables to those views in the variables' setters.
package androidx.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding protected constructor(
    @Suppress("UNUSED_PARAMETER") bindingComponent: Any?,
    val root: View,
    @Suppress("UNUSED_PARAMETER") localFieldCount: Int
) {
    constructor(root: View) : this(null, root, 0)

    /** Owner of the LiveData that a binding observes. */
    open var lifecycleOwner: LifecycleOwner? = null

    /**
     * Does nothing in this stub; the data-binding library evaluates pending binding expressions
     * and updates the views here at once.
     */
    open fun executePendingBindings() {}

    /** The layouts included in a layout: for each including view, their tags, binding slots and ids. */
    class IncludedLayouts(size: Int) {
        val layouts = arrayOfNulls<Array<String>>(size)
        val indexes = arrayOfNulls<IntArray>(size)
        val layoutIds = arrayOfNulls<IntArray>(size)

        fun setIncludes(index: Int, layouts: Array<String>, indexes: IntArray, layoutIds: IntArray) {
            this.layouts[index] = layouts
            this.indexes[index] = indexes
            this.layoutIds[index] = layoutIds
        }
    }
}
