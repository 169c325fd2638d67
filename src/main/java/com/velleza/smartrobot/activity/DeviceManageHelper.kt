/*
 * Subclasses ActivityHandler without overriding anything and keeps the activity in a private
 * field.
 */
package com.velleza.smartrobot.activity

class DeviceManageHelper(private val deviceManageActivity: DeviceManageActivity) : ActivityHandler()
