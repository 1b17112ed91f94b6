/*
 * Stores the login uid under user_id in SpHelper; getUserId returns an empty string when none was
 * saved.
 */
package unnamed

/** The signed-in user: the id the server gave at login, kept in the preference store. */
object UserSession {
    private const val KEY_USER_ID = "user_id"

    @JvmStatic
    fun getInstance(): UserSession = this

    fun getUserId(): String = SpHelper.getString(KEY_USER_ID, "").orEmpty()

    fun setUserId(userId: String) = SpHelper.putString(KEY_USER_ID, userId)
}
