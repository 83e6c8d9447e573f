package com.obriro.django.template.resolve

import com.intellij.openapi.vfs.VirtualFile

class DjangoTemplateResolverResolveChildBlocksLambdaInlinedSortedByClosure0x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as VirtualFile).url, (b as VirtualFile).url)
}
