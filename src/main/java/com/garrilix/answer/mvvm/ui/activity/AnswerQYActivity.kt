/*
 * Loads the challenge state once in onCreate. On the reply it either writes the level into
 * tv_status or opens a popup that back presses and outside taps cannot close, so the popup's own
 * callback, which finishes the activity, is the way out.
 */
package com.garrilix.answer.mvvm.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.answer.R
import com.garrilix.answer.mvvm.ui.dialog.FinalPassFailDialog
import com.garrilix.common.bean.qcjb.AnswerChallengeBean
import com.garrilix.common.network.HttpRequestHelper
import com.lxj.xpopup.XPopup

/**
 * The thousand-yuan challenge ("千元闯关"), in its plainest form: the level reached, or, when the
 * server says the challenge is over, FinalPassFailDialog, whose end closes the screen.
 */
class AnswerQYActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_qy)
        HttpRequestHelper.getInstance(this).post<AnswerChallengeBean>("answer/challenge") { response ->
            val challenge = response.data ?: return@post
            // The reply may come after the user left; a finishing activity gets no popup or text.
            if (isFinishing) return@post
            if (challenge.over) {
                XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                    .asCustom(FinalPassFailDialog(this) { finish() }).show()
            } else {
                findViewById<TextView>(R.id.tv_status).text = "闯关进行中：第${challenge.level}关"
            }
        }
    }
}
