/*
 * Holds the welfare page's answer as mutable fields. The JSON keys is_sign, is_old, is_lq and
 * is_join_hby fill private fields through @SerializedName and can be read only through accessor
 * functions. Only the sign flag can be changed after parsing, through set_sign. UserData.bind_wx
 * is separate from the outer bind_wx, and each is filled from its own JSON object.
 */
package com.garrilix.common.bean.smzs

import com.garrilix.common.bean.xyjb.NewerSevenSignInBean
import com.google.gson.annotations.SerializedName

/** The welfare page ("welfare/data"): the user, the bound accounts, the sign-in, the banner and the tasks. */
class TakeWelfareBean {
    var bind_wx: Boolean? = null
    var bind_ali: Boolean? = null
    @SerializedName("is_sign")
    private var signed: Boolean? = null
    var sign_data: NewerSevenSignInBean? = null
    /** The sign-in dialog opens by itself when today's sign-in is due. */
    var zfb_auto_frame: Boolean? = null
    var banner_list: Banner? = null
    var user_data: UserData? = null
    var xsfl_list: MutableList<WelfareItem>? = null
    /** The withdraw rules page. */
    var txguize_url: String? = null

    /**
     * Returns the raw value: null means the answer had no is_sign, which is not the same as false.
     */
    fun is_sign(): Boolean? = signed

    /**
     * Overwrites the parsed flag, so is_sign() returns the new value from then on.
     */
    fun set_sign(value: Boolean) {
        signed = value
    }

    class Banner {
        var img: String? = null
        var url: String? = null
    }

    class UserData {
        var uid: String? = null
        var nickname: String? = null
        var userhead: String? = null
        var bind_wx: Boolean? = null
        @SerializedName("is_old")
        private var old: Boolean? = null

        /**
         * Null and false both give false; only an explicit true marks the user old.
         */
        fun isOld(): Boolean = old == true
    }

    /** A limited-welfare task: its url names what it opens; [djs_time] is its cooldown in seconds. */
    class WelfareItem {
        var title: String? = null
        var btn_text: String? = null
        var url: String? = null
        var djs_time: Int? = null
        var type: Int = 0
        @SerializedName("is_lq")
        private var taken: Boolean? = null
        @SerializedName("is_join_hby")
        private var joined: Boolean? = null

        /**
         * Returns null when is_lq was absent; unlike isOld(), no default is applied.
         */
        fun is_lq(): Boolean? = taken

        fun is_join_hby(): Boolean? = joined
    }
}
