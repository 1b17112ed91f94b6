/*
 * Bridges an AspectJ around-closure to a Kotlin subclass: the runtime's run call is forwarded
 * unchanged to invoke.
 */
package unnamed

import org.aspectj.runtime.internal.AroundClosure

/**
 * The closure of a tracked call, as AspectJ weaving makes it: [args] holds the call's target, its
 * arguments and, last, its join point; [invoke] runs the call's own body when the advice proceeds.
 */
abstract class AspectInvoker(val args: Array<Any>) : AroundClosure(args) {
    abstract fun invoke(args: Array<Any>): Any?

    override fun run(args: Array<Any>): Any? = invoke(args)
}
