package com.obriro.django.template.resolve

import com.obriro.django.template.psi.DjangoTemplateBlockTag
import com.intellij.psi.PsiFile

internal class DjangoTemplateResolverResolveChildBlocksClosure1x4(private val receiver: DjangoTemplateResolver) : (PsiFile) -> List<DjangoTemplateBlockTag> {
    override fun invoke(file: PsiFile): List<DjangoTemplateBlockTag> = receiver.`blockTags`(file)
}
