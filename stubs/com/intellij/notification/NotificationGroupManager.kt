// Stand-in for the IntelliJ platform's NotificationGroupManager / NotificationGroup (the host is not available
// here). Groups are registered from the plug-in's <notificationGroup id=".." displayType=".."/> declarations.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.ConcurrentHashMap

enum class NotificationDisplayType { NONE, BALLOON, STICKY_BALLOON, TOOL_WINDOW }

class NotificationGroup(val displayId: String, val displayType: NotificationDisplayType) {
    fun createNotification(title: String, content: String, type: NotificationType): Notification =
        Notification(displayId, title, content, type)
}

class NotificationGroupManager private constructor() {
    private val groups = ConcurrentHashMap<String, NotificationGroup>()

    fun registerNotificationGroup(group: NotificationGroup) {
        groups[group.displayId] = group
    }

    fun getNotificationGroup(groupId: String): NotificationGroup =
        groups[groupId] ?: NotificationGroup(groupId, NotificationDisplayType.BALLOON).also {
            LOG.warn("Notification group '$groupId' is not registered")
            groups[groupId] = it
        }

    fun isGroupRegistered(groupId: String): Boolean = groups.containsKey(groupId)

    companion object {
        private val LOG = Logger.getInstance(NotificationGroupManager::class.java)
        private val INSTANCE = NotificationGroupManager()

        @JvmStatic
        fun getInstance(): NotificationGroupManager = INSTANCE
    }
}
