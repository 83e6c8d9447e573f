/*
 * Lists the outcomes of validating a settings module, including not configured, checking in
 * progress and unknown.
 */
package com.obriro.django.settings

enum class DjangoSettingsValidationStatus {
    NOT_CONFIGURED,
    CHECKING,
    VALID,
    INVALID_IMPORT_PATH,
    OUTSIDE_MODULE_ROOTS,
    MISSING_SETTINGS_MODULE,
    UNKNOWN,
}
