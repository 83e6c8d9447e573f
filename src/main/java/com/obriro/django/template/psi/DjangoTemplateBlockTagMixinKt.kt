@file:JvmName("DjangoTemplateBlockTagMixinKt")

package com.obriro.django.template.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.TokenType

internal fun blockNameElement(tag: DjangoTemplateBlockTag): PsiElement? {
	// The name is the last non-empty child that is neither whitespace nor the block keyword
	var node = tag.node.lastChildNode
	while (
		node != null &&
		(node.psi?.textLength == 0 || node.elementType == TokenType.WHITE_SPACE || node.elementType == DjangoTemplateTypes.BLOCK)
	) {
		node = node.treePrev
	}

	val psi = node?.psi ?: return null
	return psi.takeIf { it.firstChild == null && it.node.elementType != DjangoTemplateTypes.BLOCK }
}

internal fun String.isValidBlockName(): Boolean {
	val first = firstOrNull() ?: return false
	if (first != '_' && !first.isLetter()) return false
	return drop(1).all { it == '_' || it == '-' || it.isLetterOrDigit() }
}
