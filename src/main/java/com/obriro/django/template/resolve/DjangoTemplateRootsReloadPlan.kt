/*
 * Pairs a map from string keys to URL lists with virtual files.
 */
package com.obriro.django.template.resolve

import com.intellij.openapi.vfs.VirtualFile

internal data class DjangoTemplateRootsReloadPlan(
    val expectedRootUrls: Map<String, List<String>>,
    val files: List<VirtualFile>,
)
