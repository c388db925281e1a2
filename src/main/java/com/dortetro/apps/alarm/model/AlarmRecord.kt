package com.dortetro.apps.alarm.model

import com.reactiveandroid.Model

/** The stored row of one alarm (see AlarmValue). */
class AlarmRecord : Model() {
    var enabled = 0
    var hour = 0
    var minute = 0
    var days = 0
    var date = 0L
    var habitId = 0L
    var label = ""
}
