/*
 * Holds one user's sign-in state as mutable nullable fields. The money values are strings, so they
 * must be parsed before any arithmetic.
 */
package com.garrilix.common.bean.xyjb

/** The seven-day sign-in of a user: days signed, whether today is signed, and what today and tomorrow pay (yuan). */
class NewerSevenSignInBean {
    var signed_finish: Boolean? = null
    var today_finish: Boolean? = null
    var sign_days: Int? = null
    var today_money: String? = null
    var tomorrow_money: String? = null
    var rule_url: String? = null
}
