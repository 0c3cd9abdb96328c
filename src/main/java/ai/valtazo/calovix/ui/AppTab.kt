/*
 * Lists the app's five tabs, in declaration order.
 */
package ai.valtazo.calovix.ui

enum class AppTab { HOME, DIARY, SCAN, PROGRESS, PROFILE }
