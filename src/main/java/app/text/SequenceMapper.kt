package app.text

import kotlin.jvm.internal.Lambda

/**
 * Arity 1 passed to Lambda matches the single IntRange parameter of invoke.
 */
class SequenceMapper(@JvmField val sequence: CharSequence) : Lambda<String>(1), kotlin.jvm.functions.Function1<IntRange, String> {

    // Cuts the part of the sequence covered by the given range
    override fun invoke(it: IntRange): String = sequence.substring(it)
}
