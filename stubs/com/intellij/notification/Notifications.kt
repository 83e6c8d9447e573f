// Stand-in for the IntelliJ platform's Notifications topic (who listens to shown notifications; the host is not
// available here).
package com.intellij.notification

import com.intellij.util.messages.Topic

fun interface Notifications {
    fun notify(notification: Notification)

    companion object {
        @JvmField
        val TOPIC: Topic<Notifications> = Topic.create("Notifications", Notifications::class.java)
    }
}
