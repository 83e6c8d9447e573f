/*
 * Holds one module's name, its settings import path and its status.
 */
package com.obriro.django.settings

internal data class DjangoConfiguredModuleSettings(
    val moduleName: String,
    val settingsModule: String,
    val status: DjangoModuleSettingsStatus,
)
