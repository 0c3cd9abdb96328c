/*
 * Orders meal scan records by createdAtMs ascending, so the oldest comes first.
 */
package ai.valtazo.calovix

import ai.valtazo.calovix.data.MealScanRecord

class MealScanCreatedAtComparator : Comparator<MealScanRecord> {
    override fun compare(a: MealScanRecord, b: MealScanRecord) = compareValues(a.createdAtMs, b.createdAtMs)
}
