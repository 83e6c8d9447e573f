/*
 * Groups one module's URL patterns with its optional settings module and root urlconf, a
 * completeness level, and name prefixes marked uncertain.
 */
package com.obriro.django.urls.model

data class DjangoUrlGraph(
    val moduleName: String,
    val settingsModule: String?,
    val rootUrlconf: String?,
    val patterns: List<DjangoUrlPattern>,
    val completeness: DjangoUrlGraphCompleteness,
    val uncertainNamePrefixes: List<List<String>>,
)
