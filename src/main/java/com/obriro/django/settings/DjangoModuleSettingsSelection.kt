/*
 * Pairs a nullable active settings module name with the list of candidate settings modules.
 */
package com.obriro.django.settings

data class DjangoModuleSettingsSelection(
    val activeSettingsModule: String?,
    val candidates: List<String>,
)
