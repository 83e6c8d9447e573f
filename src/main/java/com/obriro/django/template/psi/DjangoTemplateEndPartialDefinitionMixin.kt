/*
 * Gives an end-partial tag a reference to its partial. djangoTemplatePartialName supplies the name
 * and range; without a name, there is no reference.
 */
package com.obriro.django.template.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiReference

internal abstract class DjangoTemplateEndPartialDefinitionMixin(node: ASTNode) : ASTWrapperPsiElement(node) {
	override fun getReference(): PsiReference? {
		val name = djangoTemplatePartialName(this) ?: return null
		return DjangoTemplatePartialReference(this, name.value, name.range)
	}
}
