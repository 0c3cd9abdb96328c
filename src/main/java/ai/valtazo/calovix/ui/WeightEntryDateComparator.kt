/*
 * Orders weight entries by their date fields, earliest first, using compareValues.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.WeightEntry

import kotlin.comparisons.compareValues

class WeightEntryDateComparator : Comparator<WeightEntry> {

    override fun compare(a: WeightEntry, b: WeightEntry): Int {
        return compareValues(a.date, b.date)
    }
}
