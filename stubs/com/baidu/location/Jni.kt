// Stand-in for the Baidu location SDK's native bridge com.baidu.location.Jni (the SDK and its native
// library are not served here). Only the member SystemInfoUtil calls: it signs its input, here as
// the SHA-256 digest of its UTF-8 bytes in lower-case hex.
package com.baidu.location

import java.security.MessageDigest

object Jni {
    @JvmStatic
    fun encode(input: String): String =
        MessageDigest.getInstance("SHA-256").digest(input.toByteArray()).joinToString("") { "%02x".format(it) }
}
