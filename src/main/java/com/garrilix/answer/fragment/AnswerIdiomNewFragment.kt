/*
 * Builds the task dialog on the first tap of the task button and keeps it in taskDialog, so later
 * taps show the same popup. The view model comes from this fragment's ViewModelProvider, so it
 * lives as long as the fragment does.
 */
package com.garrilix.answer.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.garrilix.answer.R
import com.garrilix.answer.mvvm.ui.dialog.GameTaskDialog
import com.garrilix.answer.mvvm.ui.fragment.UserWalletFragment
import com.garrilix.answer.mvvm.viewmodel.AnswerHomeViewModel
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

/**
 * The idiom answer page, in its plainest form: its task button opens the task list (GameTaskDialog),
 * whose withdraw task opens the wallet; its answer tasks come back to this page.
 */
class AnswerIdiomNewFragment : Fragment(R.layout.fragment_answer_idiom_new) {
    private val viewModel by lazy { ViewModelProvider(this)[AnswerHomeViewModel::class.java] }
    private var taskDialog: BasePopupView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_task_list).setOnClickListener { showTaskDialog() }
    }

    private fun showTaskDialog() {
        // A tap after the fragment is detached has no activity and opens nothing.
        val activity = activity ?: return
        // The kept popup holds the activity it was first built with. Only the withdraw callback
        // acts, and the other three callbacks are empty.
        val dialog = taskDialog ?: XPopup.Builder(activity).asCustom(
            GameTaskDialog(activity, viewModel,
                goAnswerListener = {},
                goAnswerWithdraw = { BaseReplaceFragmentActivity.start(UserWalletFragment(), activity) },
                takeSuccessListener = {},
                goSignInListener = {})
        )
        taskDialog = dialog
        dialog.show()
    }
}
