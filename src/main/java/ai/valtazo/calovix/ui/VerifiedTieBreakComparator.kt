package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.FoodItem

internal class VerifiedTieBreakComparator(private val previous: Comparator<FoodItem>) : Comparator<FoodItem> {
    override fun compare(a: FoodItem, b: FoodItem): Int {
        val p = previous.compare(a, b)
        // Arguments are swapped so verified items come before unverified ones on a tie.
        return if (p != 0) p else compareValues(b.verified, a.verified)
    }
}
