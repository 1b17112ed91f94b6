/*
 * Models the answer game's server answers: each outer class only wraps a nested Result that holds
 * the payload, so an answer is read as Outer.Result. The wallet Result nests LevelWithdraw, whose
 * rule_list rows carry, for each amount, its status, its video count and its phone and captcha
 * checks. The task list, the claimed reward, lives, the withdraw result and the captcha
 * verification each have their own small Result. Every field has a null or 0 default.
 */
package com.garrilix.common.bean.qcjb

/** The answer game's task list dialog: the tasks of one tab. */
class GameTaskBean {
    /**
     * Among the task fields only status is a var, so a row can change state in place without
     * rebuilding the list.
     */
    class Result(val taskList: MutableList<TaskItemBean>? = null) {
        /** status: 0 to do, 1 reward to claim, 2 claimed; type: 1 sign in, 2/4/7 answer, 8 withdraw. */
        class TaskItemBean(
            val id: Int? = null,
            val type: Int = 0,
            var status: Int = 0,
            val title: String? = null,
            val red: String? = null
        )
    }
}

/** A claimed task's reward, in yuan. */
class GameTaskResultBean {
    class Result(val red: String? = null)
}

/** The wallet: balance, bound accounts, lives, challenge state and the withdrawal tasks of the level. */
class AnswerWithdrawBean {
    class Result(
        val money: String? = null,
        val level_withdraw: LevelWithdraw? = null,
        var bmCgStatus: Int? = null,
        var bind_wx: Boolean? = null,
        var bind_zfb: Boolean? = null,
        val lives: Int? = null,
        val ctivity_rules_link: String? = null
    ) {
        class LevelWithdraw(val title: String? = null, val desc: String? = null, val rule_list: List<Rule_list>? = null)

        /** withdraw_status: 1 answer first, 2 can withdraw, 3 withdrawn. */
        class Rule_list(
            val withdraw_id: Int? = null,
            val title: String? = null,
            val money: Float? = null,
            val withdraw_status: Int = 0,
            var jlsp_num: Int = 0,
            var is_verify_phone: Int = 0,
            var is_verify_captcha: Boolean? = null,
            val captcha_id: String? = null,
            val verify_mode: String? = null
        )
    }
}

class TakeLivesBean {
    class Result(val lives: Int? = null)
}

class WithdrawResultBean {
    class Result(val money: String? = null, val withdraw_tips_title: String? = null, val withdraw_tips: String? = null)
}

/**
 * This is a different type from com.garrilix.common.bean.YiDunVerifyBean, which has the same
 * simple name; the import decides which one a file uses.
 */
class YiDunVerifyBean {
    class Result(val result: Boolean? = null)
}

class YiDunVerifyErrorBean {
    class Result(val captcha_verify_out: Boolean? = null, val captcha_verify_out_text: String? = null)
}

/** The thousand-yuan challenge: whether it is over, and the level reached. */
class AnswerChallengeBean(val over: Boolean = false, val level: Int = 0)
