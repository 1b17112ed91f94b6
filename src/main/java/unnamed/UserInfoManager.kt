/*
 * Holds the server's user data in one mutable field. Java sees it raw as currentUser, while
 * getUserData returns null until a uid is set.
 */
package unnamed

import com.garrilix.common.bean.smzs.TakeWelfareBean

/** The signed-in user as the server last described it (the welfare page's user data). */
class UserInfoManager private constructor() {
    @get:JvmName("currentUser")
    var userData = TakeWelfareBean.UserData()

    /** The user, or null before the server described one. */
    fun getUserData(): TakeWelfareBean.UserData? = userData.takeIf { it.uid != null }

    companion object {
        @JvmStatic
        val instance = UserInfoManager()
    }
}
