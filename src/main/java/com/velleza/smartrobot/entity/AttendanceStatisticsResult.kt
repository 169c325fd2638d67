/*
 * Groups a date with six nullable AttendanceStatisticsItem fields, each null until set. Unlike the
 * item type, this class is not Parcelable.
 */
package com.velleza.smartrobot.entity

import java.util.Date

class AttendanceStatisticsResult(
    var date: Date? = null,

    var KuangGong: AttendanceStatisticsItem? = null,

    var ChiDao: AttendanceStatisticsItem? = null,

    var ZaoTui: AttendanceStatisticsItem? = null,

    var TiWenYiChang: AttendanceStatisticsItem? = null,

    var ZongRenShu: AttendanceStatisticsItem? = null,

    var KaoQinShu: AttendanceStatisticsItem? = null
)
