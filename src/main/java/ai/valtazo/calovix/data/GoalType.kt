/*
 * Lists five goal directions, from fast loss through maintenance to fast gain.
 */
package ai.valtazo.calovix.data

enum class GoalType { LOSE_FAST, LOSE, MAINTAIN, GAIN, GAIN_FAST }
