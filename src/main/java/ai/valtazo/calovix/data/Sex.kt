/*
 * A two-value sex enum: MALE or FEMALE.
 */
package ai.valtazo.calovix.data

enum class Sex { MALE, FEMALE }
