// Stand-in for the data-binding runtime's DataBindingUtil (the runtime is not served here). A
// binding is found from its layout: the class <LayoutName>Binding in one of the packages listed by
// the app's DataBinderMapperImpl, made through its static bind(View). A layout's root carries the
// tag "layout/<name>_0", as generated layouts do; inflate sets it.
package androidx.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    private val packages: List<String> by lazy {
        @Suppress("UNCHECKED_CAST")
        Class.forName("androidx.databinding.DataBinderMapperImpl").getField("PACKAGES").get(null) as List<String>
    }

    /** Marks [view] as the root of [layoutId], as a generated layout's tag does. */
    @JvmStatic
    fun tagLayout(view: View, layoutId: Int): View {
        if (view.tag == null) view.tag = "layout/" + view.resources.getResourceEntryName(layoutId) + "_0"
        return view
    }

    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val view = tagLayout(inflater.inflate(layoutId, parent, false), layoutId)
        if (attachToParent) parent?.addView(view)
        return bind(view)!!
    }

    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        val binding: T = inflate(activity.layoutInflater, layoutId, null, false)
        activity.setContentView(binding.root)
        return binding
    }

    @JvmStatic
    fun <T : ViewDataBinding> bind(view: View): T? {
        bindings[view]?.let {
            @Suppress("UNCHECKED_CAST")
            return it as T
        }
        // A view with no String tag gives null here, as does a tag whose binding class no listed
        // package holds; the data-binding library's bind throws IllegalArgumentException for a
        // view that is not a binding layout.
        val tag = view.tag as? String ?: return null
        val name = tag.removePrefix("layout/").substringBeforeLast("_0")
        val simple = name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) } + "Binding"
        for (pkg in packages) {
            val type = try {
                Class.forName("$pkg.$simple")
            } catch (e: ClassNotFoundException) {
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val binding = type.getMethod("bind", View::class.java).invoke(null, view) as T
            bindings[view] = binding
            return binding
        }
        return null
    }

    private val bindings = java.util.WeakHashMap<View, ViewDataBinding>()
}
