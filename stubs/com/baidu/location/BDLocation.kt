// Stand-in for the Baidu location SDK's result class com.baidu.location.BDLocation (the SDK is not
// served here). Only the member SystemInfoUtil calls: the result code.
package com.baidu.location

class BDLocation(private val locationType: Int) {
    fun getLocType(): Int = locationType
}
