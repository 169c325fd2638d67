/*
 * Adds role and organisation checks to VellezaUser, based on its dtype string and its department
 * and group fields.
 */
package com.velleza.smartrobot

import com.velleza.smartrobot.entity.VellezaUser

// "\u5bb6\u957f"：家长，"\u8001\u5e08"：老师
fun VellezaUser.isParent():Boolean = dtype == "\u5bb6\u957f"

fun VellezaUser.isTeacherWithGroupAndDepartment(): Boolean = (dtype == "\u8001\u5e08") && group.isNotEmpty() && department.isNotEmpty()

fun VellezaUser.isDepartmentStaffWithoutGroup(): Boolean = (dtype != "\u5bb6\u957f") && department.isNotEmpty() && group.isNullOrEmpty()

fun VellezaUser.hasNoDepartmentOrGroup(): Boolean = department.isNullOrEmpty() && group.isNullOrEmpty()

/**
 * The user logs in with account when both department and group are null or empty, and with
 * parLoginName otherwise.
 */
fun VellezaUser.getLoginAccount(): String = if (hasNoDepartmentOrGroup()) account else parLoginName
