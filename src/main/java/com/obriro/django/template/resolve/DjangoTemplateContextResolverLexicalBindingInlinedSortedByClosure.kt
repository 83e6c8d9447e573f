package com.obriro.django.template.resolve

import com.intellij.psi.PsiElement

class DjangoTemplateContextResolverLexicalBindingInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(
            (a as PsiElement).textOffset,
            (b as PsiElement).textOffset,
        )
}
