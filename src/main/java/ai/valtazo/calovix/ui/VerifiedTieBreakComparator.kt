/*
 * Wraps another comparator and breaks its ties by the verified value, larger first.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.FoodItem

internal class VerifiedTieBreakComparator(private val previous: Comparator<FoodItem>) : Comparator<FoodItem> {
    override fun compare(a: FoodItem, b: FoodItem): Int {
        val byPrevious = previous.compare(a, b)
        // The order is reversed. For Booleans, a verified a against an unverified b gives
        // compareValues(false, true) = -1.
        return if (byPrevious != 0) byPrevious else compareValues(b.verified, a.verified)
    }
}
