package com.obriro.django.template.resolve

import com.intellij.openapi.vfs.VirtualFile

internal object DjangoTemplateRootsProviderModuleRootsClosure2 : (VirtualFile) -> String {
    override fun invoke(file: VirtualFile): String = file.url
}
