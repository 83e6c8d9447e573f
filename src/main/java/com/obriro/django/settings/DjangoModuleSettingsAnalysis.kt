/*
 * Holds the result of analyzing a module: candidate settings paths, a validation status and
 * detected template root URLs.
 */
package com.obriro.django.settings

data class DjangoModuleSettingsAnalysis(
    val candidates: List<String>,
    val status: DjangoSettingsValidationStatus,
    val detectedTemplateRootUrls: List<String> = emptyList(),
    val hasUnresolvedTemplateRootExpressions: Boolean = false,
)
