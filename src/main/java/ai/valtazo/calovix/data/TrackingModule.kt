/*
 * Six tracking areas: nutrition, water, weight, steps, sleep and activity.
 */
package ai.valtazo.calovix.data

enum class TrackingModule { NUTRITION, WATER, WEIGHT, STEPS, SLEEP, ACTIVITY }
