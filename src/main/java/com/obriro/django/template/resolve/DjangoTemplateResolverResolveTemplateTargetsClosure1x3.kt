package com.obriro.django.template.resolve

import com.intellij.psi.PsiFile

internal class DjangoTemplateResolverResolveTemplateTargetsClosure1x3(private val receiver: DjangoTemplateResolver) : (PsiFile) -> PsiFile? {
    override fun invoke(file: PsiFile): PsiFile? = with(receiver) { file.djangoTemplatePsi() }
}
