/*
 * Gives block tags a name and a reference. blockNameElement finds the name leaf, and getName,
 * setName and getReference all build on it. setName checks isValidBlockName and then swaps in a
 * new leaf with the same element type, so the tree shape stays the same. getReference returns null
 * when the tag has no name.
 */
package com.obriro.django.template.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTFactory
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiReference
import com.intellij.psi.TokenType
import com.intellij.util.IncorrectOperationException

internal abstract class DjangoTemplateBlockTagMixin(node: ASTNode) :
	ASTWrapperPsiElement(node),
	PsiNameIdentifierOwner {

	override fun getNameIdentifier(): PsiElement? = blockNameElement(this as DjangoTemplateBlockTag)

	override fun getName(): String? = nameIdentifier?.text

	override fun setName(name: String): PsiElement {
		if (!name.isValidBlockName()) throw IncorrectOperationException()

		val identifier = nameIdentifier ?: throw IncorrectOperationException()
		val replacement = ASTFactory.leaf(identifier.node.elementType, name)
		// Only the name leaf is replaced, so the tag keyword and whitespace stay as they were.
		identifier.node.treeParent.replaceChild(identifier.node, replacement)
		return this
	}

	override fun getReference(): PsiReference? {
		val owner = this as DjangoTemplateBlockTag
		val identifier = nameIdentifier ?: return null
		val blockName = identifier.text.takeIf { it.isNotEmpty() } ?: return null
		// The range must be relative to the tag, so a tag at offset 40 with its name at 49..55
		// gives 9..15.
		val range = identifier.textRange.shiftLeft(textRange.startOffset)
		return DjangoTemplateBlockReference(owner, blockName, range)
	}
}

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
	// Only a leaf counts as the name; a composite last child yields null.
	return psi.takeIf { it.firstChild == null && it.node.elementType != DjangoTemplateTypes.BLOCK }
}

/**
 * "_main-2" passes and "2col" fails. The empty string fails, and letters and digits include
 * Unicode ones.
 */
internal fun String.isValidBlockName(): Boolean {
	val first = firstOrNull() ?: return false
	if (first != '_' && !first.isLetter()) return false
	return drop(1).all { it == '_' || it == '-' || it.isLetterOrDigit() }
}
