// Stand-in for the IntelliJ platform's NotificationType (the host is not available here).
package com.intellij.notification

/**
 * No IDE_UPDATE, unlike the platform.
 */
enum class NotificationType { INFORMATION, WARNING, ERROR }
