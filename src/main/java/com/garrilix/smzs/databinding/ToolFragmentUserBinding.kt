/*
 * Holds the user page's views and drives three of them through setters: proxy wires the error text
 * to retry, result shows or hides that error, and userPic loads the avatar. The avatar and error
 * views are private, so they change only through these setters.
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
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.smzs.ToolUserBean
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.Status
import com.garrilix.smzs.R
import com.garrilix.smzs.ui.fragment.ToolUserFragment
import com.garrilix.tool.scan.databinding.ToolIncludeTitleBinding
import com.hjq.shape.view.ShapeTextView
import unnamed.ImageLoader

class ToolFragmentUserBinding(root: View) : ViewDataBinding(root) {
    /**
     * The included title bar gets its own binding, built from the included view.
     */
    val titleBar = ToolIncludeTitleBinding.bind(root.findViewById(R.id.titleBar))
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val tvId: TextView = root.findViewById(R.id.tvId)
    val tvName: TextView = root.findViewById(R.id.tvName)
    val stvScanRecord: ShapeTextView = root.findViewById(R.id.stvScanRecord)
    val flAdContainer: FrameLayout = root.findViewById(R.id.flAdContainer)
    private val ivAvatar: ImageView = root.findViewById(R.id.ivAvatar)
    private val tvError: TextView = root.findViewById(R.id.tvError)

    /** The page: a tap on the error text retries. */
    var proxy: ToolUserFragment? = null
        set(value) {
            field = value
            tvError.setOnClickListener { value?.onRetry() }
        }

    /** The last answer: a failure shows its message with the retry. */
    var result: ApiResponse<ToolUserBean>? = null
        set(value) {
            field = value
            // Shown only for an ERROR status; a null result or any other status hides it.
            tvError.visibility = if (value?.status == Status.ERROR) View.VISIBLE else View.GONE
            // The text is rebuilt on every set, with an empty message when msg is null. For
            // example, msg "timeout" is formatted into the welfare_retry string.
            tvError.text = root.context.getString(R.string.welfare_retry, value?.msg.orEmpty())
        }

    var userPic: String? = null
        set(value) {
            field = value
            // Loads on every assignment, even when the value is unchanged.
            ImageLoader.load(root.context, value, ivAvatar)
        }

    companion object {
        @JvmStatic fun bind(view: View) = ToolFragmentUserBinding(view)
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ToolFragmentUserBinding =
            DataBindingUtil.inflate(inflater, R.layout.tool_fragment_user, parent, attach)
    }
}
