/*
 * Orders wellness entries by date ascending, so the earliest comes first.
 */
package ai.valtazo.calovix

import ai.valtazo.calovix.data.WellnessEntry

class WellnessEntryDateComparator : Comparator<WellnessEntry> {
    override fun compare(a: WellnessEntry, b: WellnessEntry) = compareValues(a.date, b.date)
}
