package com.obriro.django.template.resolve

import com.intellij.openapi.vfs.VirtualFile

internal object DjangoTemplateRootsProviderPythonRootsClosure3 : (VirtualFile) -> String {
    override fun invoke(file: VirtualFile): String = file.url
}
