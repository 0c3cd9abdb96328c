/*
 * Names four meal categories; MealScanRecord uses one to mark where a scan was saved.
 */
package ai.valtazo.calovix.data

enum class MealType { BREAKFAST, LUNCH, DINNER, SNACKS }
