/*
 * Counts usage against a limit for one labelled period.
 */
package ai.valtazo.calovix.data

data class AiQuota(val used: Int, val limit: Int, val periodLabel: String) {
    /**
     * Floored at zero, so used 7 and limit 5 gives 0, not -2.
     */
    val remaining: Int get() = (limit - used).coerceAtLeast(0)
    val allowed: Boolean get() = used < limit
}
