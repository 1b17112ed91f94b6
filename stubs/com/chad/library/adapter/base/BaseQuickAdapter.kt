// Stand-in for BaseRecyclerViewAdapterHelper 3 (com.chad.library.adapter.base, not served here):
// a RecyclerView adapter over a mutable data list whose rows are bound by convert(holder, item),
// with item and child click listeners.
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.reflect.ParameterizedType

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(
    private val layoutResId: Int = 0,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    var data: MutableList<T> = data ?: arrayListOf()
        internal set

    lateinit var context: Context
        private set

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemChildClickListener: OnItemChildClickListener? = null
    private var spanSizeLookup: GridSpanSizeLookup? = null
    private val childClickViewIds = LinkedHashSet<Int>()

    protected abstract fun convert(holder: VH, item: T)

    protected open fun getDefItemViewType(position: Int): Int = 0

    protected open fun layoutFor(viewType: Int): Int = layoutResId

    /**
     * Counts only the data here; the library also counts header, footer, empty and load-more rows.
     */
    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = getDefItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        context = parent.context
        val layout = layoutFor(viewType)
        val view = DataBindingUtil.tagLayout(LayoutInflater.from(context).inflate(layout, parent, false), layout)
        val holder = createViewHolder(view)
        view.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, it, position)
        }
        for (id in childClickViewIds) {
            holder.itemView.findViewById<View>(id)?.setOnClickListener {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemChildClickListener?.onItemChildClick(this, it, position)
            }
        }
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    private fun createViewHolder(view: View): VH {
        var type: Class<*>? = javaClass
        while (type != null) {
            val generic = type.genericSuperclass
            if (generic is ParameterizedType && generic.rawType is Class<*> &&
                BaseQuickAdapter::class.java.isAssignableFrom(generic.rawType as Class<*>)) {
                val holderType = generic.actualTypeArguments.last()
                val raw = (holderType as? ParameterizedType)?.rawType ?: holderType
                if (raw is Class<*> && BaseViewHolder::class.java.isAssignableFrom(raw)) {
                    return raw.getConstructor(View::class.java).newInstance(view) as VH
                }
            }
            type = type.superclass
        }
        return BaseViewHolder(view) as VH
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        convert(holder, data[position])
    }

    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        context = recyclerView.context
        applySpanSizeLookup()
    }

    /** Hands the grid's span sizes to [spanSizeLookup], whether it was set before or after attaching. */
    private fun applySpanSizeLookup() {
        val manager = recyclerView?.layoutManager
        val lookup = spanSizeLookup
        if (manager is GridLayoutManager && lookup != null) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    lookup.getSpanSize(manager, getItemViewType(position), position)
            }
        }
    }

    fun getItem(position: Int): T = data[position]

    fun setList(list: Collection<T>?) {
        // Replaces data with a new copy, so a list obtained earlier from data keeps its old items;
        // the library clears and refills the same list.
        data = list?.toMutableList() ?: arrayListOf()
        notifyDataSetChanged()
    }

    fun setNewData(list: MutableList<T>?) = setNewInstance(list)

    fun setNewInstance(list: MutableList<T>?) {
        data = list ?: arrayListOf()
        notifyDataSetChanged()
    }

    fun addData(item: T) {
        data.add(item)
        notifyItemInserted(data.size - 1)
    }

    fun addData(newData: Collection<T>) {
        val start = data.size
        data.addAll(newData)
        notifyItemRangeInserted(start, newData.size)
    }

    fun addData(position: Int, item: T) {
        data.add(position, item)
        notifyItemInserted(position)
    }

    fun setData(index: Int, item: T) {
        // An index at or past the end throws here; the library's setData returns without change.
        data[index] = item
        notifyItemChanged(index)
    }

    fun addChildClickViewIds(vararg ids: Int) {
        ids.forEach { childClickViewIds.add(it) }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    fun setGridSpanSizeLookup(lookup: GridSpanSizeLookup?) {
        spanSizeLookup = lookup
        applySpanSizeLookup()
    }
}
