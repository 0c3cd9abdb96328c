/*
 * Five activity tiers, in declaration order from SEDENTARY to VERY_ACTIVE.
 */
package ai.valtazo.calovix.data

enum class ActivityLevel { SEDENTARY, LIGHT, MODERATE, ACTIVE, VERY_ACTIVE }
