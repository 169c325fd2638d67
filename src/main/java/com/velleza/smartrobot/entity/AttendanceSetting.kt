/*
 * Plain holder for attendance settings, with every field defaulting to an empty string.
 */
package com.velleza.smartrobot.entity

class AttendanceSetting(
    var user: String = "",

    var Workon_Time: String = "",

    var Workoff_Time: String = "",

    var Temperature: String = "",

    var Model: String = ""
)
