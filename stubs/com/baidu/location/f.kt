// Stand-in for the Baidu location SDK's service class com.baidu.location.f (the SDK is not served
// here). Only the member SystemInfoUtil calls: the context the SDK runs in, here the app's own.
package com.baidu.location

import android.content.Context
import com.garrilix.common.app.AppContextHolder

class f {
    companion object {
        @JvmStatic
        fun getServiceContext(): Context? = AppContextHolder.instance
    }
}
