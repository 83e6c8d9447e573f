package com.obriro.django.template.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiReference

internal abstract class DjangoTemplatePartialTagMixin(node: ASTNode) : ASTWrapperPsiElement(node) {
    override fun getReference(): PsiReference? = (this as DjangoTemplatePartialTag).let { tag ->
        val name = djangoTemplatePartialName(tag) ?: return null
        DjangoTemplatePartialReference(tag, name.value, name.range)
    }
}
