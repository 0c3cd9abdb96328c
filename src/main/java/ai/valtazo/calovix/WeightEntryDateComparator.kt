/*
 * Orders weight entries by date ascending, earliest first.
 */
package ai.valtazo.calovix

import ai.valtazo.calovix.data.WeightEntry

class WeightEntryDateComparator : Comparator<WeightEntry> {
    override fun compare(a: WeightEntry, b: WeightEntry) = compareValues(a.date, b.date)
}
