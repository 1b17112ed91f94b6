/*
 * Holds one fixed, ordered list of the five binding packages, which @JvmField exposes to Java code
 * as a plain static field.
 */
package androidx.databinding

/** The packages of the app's binding classes, as the data-binding compiler's mapper lists them. */
object DataBinderMapperImpl {
    @JvmField
    val PACKAGES = listOf(
        "com.garrilix.walk.databinding",
        "com.garrilix.smzs.databinding",
        "com.garrilix.tool.scan.databinding",
        "com.garrilix.answer.databinding",
        "com.garrilix.heart_rate.databinding"
    )
}
