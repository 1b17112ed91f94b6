/*
 * Formats the SIM query fragment as &sim=state|operator|flag, with 1 or 0 for the card-1 flag, or
 * returns null without the telephony service.
 */
package unnamed

import android.content.Context
import android.telephony.TelephonyManager
import com.garrilix.common.app.AppContextHolder

/** The SIM part of the location request: SIM state, operator, and whether card 1 is counted ready. */
object SimCardManager {
    @JvmStatic
    fun getInstance(): SimCardManager = this

    fun getSimParams(isCard1Ready: Boolean): String? {
        val telephony = AppContextHolder.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            ?: return null
        // An absent operator becomes an empty middle field.
        return "&sim=${telephony.simState}|${telephony.simOperator.orEmpty()}|" + if (isCard1Ready) 1 else 0
    }
}
