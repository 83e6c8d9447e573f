package com.obriro.django.template.resolve

import com.intellij.openapi.vfs.VirtualFile

class DjangoTemplateTagResolverFindTemplateUsagesInlinedSortedByClosure : Comparator<VirtualFile> {
    override fun compare(a: VirtualFile, b: VirtualFile): Int = compareValues(a.url, b.url)
}
