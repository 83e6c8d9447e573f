package com.obriro.django.template.resolve

import com.intellij.psi.PsiElement

internal object DjangoTemplateTagResolverLoadedLibrariesImportedNamesClosure2 : (PsiElement) -> String {
    override fun invoke(element: PsiElement): String = element.text
}
