/*
 * Wraps another comparator and breaks its ties by food name.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.FoodItem

internal class NameTieBreakComparator(private val previous: Comparator<FoodItem>) : Comparator<FoodItem> {
    override fun compare(a: FoodItem, b: FoodItem): Int {
        val byPrevious = previous.compare(a, b)
        // The name is checked only when previous returns 0. For example, "Apple" against "Banana"
        // then gives a negative value.
        return if (byPrevious != 0) byPrevious else compareValues(a.name, b.name)
    }
}
