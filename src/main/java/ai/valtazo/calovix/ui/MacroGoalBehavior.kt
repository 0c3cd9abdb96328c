/*
 * Two modes a macro goal can take: limit or target.
 */
package ai.valtazo.calovix.ui

enum class MacroGoalBehavior { LIMIT, TARGET }
