/*
 * Sorts foods so that favorites come first.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.FoodItem

internal class FavoriteFirstComparator(private val vm: AppViewModel) : Comparator<FoodItem> {
    /**
     * The arguments are swapped. A favorite a against a non-favorite b gives compareValues(false,
     * true) = -1, so a sorts first.
     */
    override fun compare(a: FoodItem, b: FoodItem): Int =
        compareValues(vm.favorites.contains(b.id), vm.favorites.contains(a.id))
}
