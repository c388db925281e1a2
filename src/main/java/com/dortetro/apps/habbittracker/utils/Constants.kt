/*
 * Names shared across the app: StoreUserData preference keys, the broadcast action that makes
 * lists reload, and the type value of the non-habit list row.
 */
package com.dortetro.apps.habbittracker.utils

object Constants {
    const val KEY_IS_GUIDE_DONE = "KEY_IS_GUIDE_DONE"
    const val KEY_PRIVACY_POLICY = "KEY_PRIVACY_POLICY"
    /**
     * True selects "hh:mm a" for time tags, and false selects "HH:mm".
     */
    const val KEY_IS_12 = "KEY_IS_12"
    const val KEY_IS_DARK_THEME_SELECTED = "KEY_IS_DARK_THEME_SELECTED"
    const val TEMP_REVIEW_SELECTED = "TEMP_REVIEW_SELECTED"
    const val REVIEW_SELECTED = "REVIEW_SELECTED"
    const val APP_OPEN_COUNT = "APP_OPEN_COUNT"
    const val KEY_APP_POPUP_COUNTER = "KEY_APP_POPUP_COUNTER"
    const val MIGRATE_ALARM_V2 = "MIGRATE_ALARM_V2"

    /** Broadcast action: the stored habits changed, lists reload. */
    const val UPDATE_DATA = "UPDATE_DATA"

    const val APP_RATING_POPUP_LIMIT = 20

    /** HabitItem.type of the review card, the list's only row that is not a habit. */
    const val TYPE_AD = 1
}
