/*
 * Base for soft, multi-target references from template text to Python symbols. Subclasses only
 * supply resolveTargets, and each target is wrapped as a result. While indexes are not ready,
 * resolving yields no results instead of failing.
 */
package com.obriro.django.template.psi

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult

internal abstract class DjangoTemplatePythonReference<T : PsiElement>(
    element: T,
    range: TextRange,
) : PsiPolyVariantReferenceBase<T>(element, range, true),
    DjangoTemplatePythonSymbolReference {
    /**
     * Final, so every subclass keeps the cancellation check and the index-not-ready handling.
     */
    final override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        ProgressManager.checkCanceled()
        return try {
            resolveTargets().map(::PsiElementResolveResult).toTypedArray()
        } catch (_: IndexNotReadyException) {
            ResolveResult.EMPTY_ARRAY
        }
    }

    protected abstract fun resolveTargets(): List<PsiElement>

    override fun getVariants(): Array<Any> = emptyArray()
}
