/*
 * Resolves the name in a block tag to same-named blocks in parent templates. multiResolve asks the
 * project's DjangoTemplateResolver for those blocks and wraps each one as a result. An empty array
 * leaves the reference unresolved.
 */
package com.obriro.django.template.psi

import com.obriro.django.template.resolve.DjangoTemplateResolver
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult

class DjangoTemplateBlockReference(
	element: DjangoTemplateBlockTag,
	private val blockName: String,
	range: TextRange,
) : PsiPolyVariantReferenceBase<DjangoTemplateBlockTag>(element, range, false) {
	override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
		// Resolution may be slow, so this lets the platform abort it when the current action is
		// cancelled.
		ProgressManager.checkCanceled()

		val sourceFile = element.containingFile ?: return ResolveResult.EMPTY_ARRAY
		return DjangoTemplateResolver.getInstance(element.project)
			.resolveParentBlocks(sourceFile, blockName)
			.map(::PsiElementResolveResult)
			.toTypedArray()
	}

	/**
	 * Rename goes through the tag's setName, which throws on names that are not valid block names.
	 */
	override fun handleElementRename(newElementName: String) = element.setName(newElementName)

	/**
	 * No completion variants are offered for block names.
	 */
	override fun getVariants(): Array<Any> = emptyArray()
}
