/*
 * Finds the task dialog's views by id: two tabs, a refreshable list and a state text. The setters
 * do the view work: type recolours the tabs, clickProxy and reloadable route taps to their
 * handlers, and response decides whether the retry text shows.
 */
package com.garrilix.answer.databinding

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrilix.answer.R
import com.garrilix.answer.mvvm.ui.dialog.GameTaskDialog
import com.garrilix.answer.mvvm.viewmodel.AnswerHomeViewModel
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.Reloadable
import com.garrilix.common.network.Status

class DialogGameTaskBinding(root: View) : ViewDataBinding(root) {
    val refreshLayout: SwipeRefreshLayout = root.findViewById(R.id.refresh_layout)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    private val tabOne: TextView = root.findViewById(R.id.tv_tab_one)
    private val tabTwo: TextView = root.findViewById(R.id.tv_tab_two)
    private val stateText: TextView = root.findViewById(R.id.tv_state)

    var viewModel: AnswerHomeViewModel? = null

    /** The tab on show: 1 or 2. */
    var type: Int = 0
        set(value) {
            field = value
            // Only the chosen tab gets the highlight colour. For example, type 2 leaves tab one
            // grey and highlights tab two, and any value other than 1 or 2 leaves both grey. The
            // initial 0 runs no setter, so the layout's own colours stay until the first
            // assignment.
            tabOne.setTextColor(if (value == 1) Color.parseColor("#FF5A2B") else Color.GRAY)
            tabTwo.setTextColor(if (value == 2) Color.parseColor("#FF5A2B") else Color.GRAY)
        }

    var clickProxy: GameTaskDialog.GameTaskClickProxy? = null
        set(value) {
            field = value
            // Each assignment replaces both listeners; a null proxy leaves listeners that ignore
            // taps.
            tabOne.setOnClickListener { value?.onTabOneClick() }
            tabTwo.setOnClickListener { value?.onTabTwoClick() }
        }

    var reloadable: Reloadable? = null
        set(value) {
            field = value
            stateText.setOnClickListener { value?.onRetry() }
        }

    /** The last answer: a failure shows the retry text. */
    var response: ApiResponse<*>? = null
        set(value) {
            field = value
            // Only an ERROR status shows the retry text; a null response, loading or success hides
            // it.
            stateText.visibility = if (value?.status == Status.ERROR) View.VISIBLE else View.GONE
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = DialogGameTaskBinding(view)
    }
}
