/*
 * Provides the base every data-binding page extends, together with the two reflection helpers that
 * BaseVmDbDialogFragment also uses. mDatabind exists only from onCreateView and mViewModel only
 * from onViewCreated, so the hooks are the earliest place to use both. typeArgument climbs the
 * class chain to find the generic arguments, so a page must name concrete VM and DB classes
 * somewhere in its superclasses.
 */
package com.garrilix.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.XPopup
import java.lang.reflect.ParameterizedType
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * A page: inflates its binding (layoutId(), or the binding class's own layout), creates its view
 * model from the first type argument, then runs initView, createObserver and initData.
 */
abstract class BaseVmDbFragment<VM : BaseViewModel, DB : ViewDataBinding> : Fragment() {
    /**
     * Set in onViewCreated; reading it earlier throws, because it is lateinit.
     */
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    /** The host activity, or null once the page has left it. */
    val lifecycleActivity: FragmentActivity? get() = activity

    /** The host activity, while the page is attached. */
    val mActivity: AppCompatActivity get() = requireActivity() as AppCompatActivity

    /** True when the page is no longer attached to a live activity. */
    val isFragmentDead: Boolean get() = !isAdded || activity?.isFinishing != false

    /** True while this page is not the tab on screen. */
    fun isTabHidden(): Boolean = isHidden || !userVisibleHint

    /** A popup builder over this page. */
    fun popupBuilder(): XPopup.Builder = XPopup.Builder(context)

    /**
     * 0 means no layout id, and the binding class's own inflate method is used instead.
     */
    open fun layoutId(): Int = 0

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {}

    open fun createObserver() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mDatabind = inflateBinding(this, layoutId(), inflater, container)
        // Bound LiveData follows the view's lifecycle, so updates stop when the view is destroyed
        // even though the fragment lives on.
        mDatabind.lifecycleOwner = viewLifecycleOwner
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Index 0 is the VM argument, and the view model is scoped to this fragment.
        mViewModel = ViewModelProvider(this)[typeArgument(this, 0)]
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    companion object {
        /** The class given as type argument [index] of the generic base that [owner] extends. */
        @Suppress("UNCHECKED_CAST")
        internal fun <T> typeArgument(owner: Any, index: Int): Class<T> {
            // Starts at the runtime class and climbs, so a page that extends a subclass of this
            // base still finds arguments declared further up.
            var type: Class<*>? = owner.javaClass
            while (type != null) {
                val generic = type.genericSuperclass
                // A superclass with too few type arguments is skipped rather than treated as an
                // error.
                if (generic is ParameterizedType && generic.actualTypeArguments.size > index) {
                    val arg = generic.actualTypeArguments[index]
                    // A parameterized argument is reduced to its raw class.
                    val raw = (arg as? ParameterizedType)?.rawType ?: arg
                    // Only ViewModel or ViewDataBinding classes count; any other argument at this
                    // index is passed over, and the search continues upward.
                    if (raw is Class<*> && (ViewModel::class.java.isAssignableFrom(raw) || ViewDataBinding::class.java.isAssignableFrom(raw))) {
                        return raw as Class<T>
                    }
                }
                type = type.superclass
            }
            // Thrown when no class in the chain gives a matching argument, for example when a page
            // passes type variables instead of concrete classes.
            throw IllegalStateException("No type argument $index on ${owner.javaClass}")
        }

        internal fun <DB : ViewDataBinding> inflateBinding(owner: Any, layoutId: Int, inflater: LayoutInflater, container: ViewGroup?): DB {
            // A non-zero layoutId is inflated through DataBindingUtil without being attached to
            // container.
            if (layoutId != 0) return DataBindingUtil.inflate(inflater, layoutId, container, false)
            // Index 1 is the DB argument. Its generated static inflate(LayoutInflater, ViewGroup,
            // boolean) is invoked with a null receiver and attachToParent set to false.
            val type = typeArgument<DB>(owner, 1)
            @Suppress("UNCHECKED_CAST")
            return type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(null, inflater, container, false) as DB
        }
    }
}

/** The same page base, under the name some pages use. */
typealias BaseDbFragment<VM, DB> = BaseVmDbFragment<VM, DB>
