/*
 * Makes a partial definition a named element: its identifier, name and rename all come from the
 * partial-name helpers. setName throws IncorrectOperationException when no partial name is found,
 * because there is then no range to replace.
 */
package com.obriro.django.template.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.util.IncorrectOperationException

internal abstract class DjangoTemplatePartialDefinitionMixin(
    node: ASTNode,
) : ASTWrapperPsiElement(node), PsiNameIdentifierOwner {
    override fun getNameIdentifier(): PsiElement? = partialNameLeaves(this).firstOrNull()

    override fun getName(): String? = djangoTemplatePartialName(this)?.value

    override fun setName(name: String): PsiElement {
        val partialName = djangoTemplatePartialName(this) ?: throw IncorrectOperationException()
        return replacePartialName(this, partialName.range, name)
    }
}
