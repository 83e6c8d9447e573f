/*
 * Ties a template directory to its module name and DjangoTemplateRootSource.
 */
package com.obriro.django.template.resolve

import com.intellij.openapi.vfs.VirtualFile

data class DjangoResolvedTemplateRoot(
    val moduleName: String,
    val directory: VirtualFile,
    val source: DjangoTemplateRootSource,
)
