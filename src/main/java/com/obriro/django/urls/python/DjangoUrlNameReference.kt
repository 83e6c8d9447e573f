/*
 * Resolves a string literal naming a Django URL to the declarations of the matching URL patterns,
 * as a soft reference over the literal's value text. It runs the stored query for the given module
 * through the URL model service and collects each candidate's declaration element.
 */
package com.obriro.django.urls.python

import com.obriro.django.urls.model.DjangoUrlQuery
import com.obriro.django.urls.resolve.DjangoUrlModelService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult
import com.jetbrains.python.psi.PyStringLiteralExpression

class DjangoUrlNameReference(
    element: PyStringLiteralExpression,
    private val module: Module,
    private val query: DjangoUrlQuery,
) : PsiPolyVariantReferenceBase<PyStringLiteralExpression>(
    element,
    ElementManipulators.getValueTextRange(element),
    true,
) {
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        ProgressManager.checkCanceled()
        if (module.isDisposed) return ResolveResult.EMPTY_ARRAY
        return try {
            val service = DjangoUrlModelService.getInstance(element.project)
            // On the dispatch thread only an already cached result is used; with none cached the
            // reference resolves to nothing instead of running the query there.
            val result = if (ApplicationManager.getApplication().isDispatchThread) {
                service.queryCached(module, query) ?: return ResolveResult.EMPTY_ARRAY
            } else {
                service.query(module, query)
            }
            result.candidates
                .asSequence()
                .mapNotNull { pattern ->
                    // Check between candidates so resolution stays cancellable.
                    ProgressManager.checkCanceled()
                    // Candidates whose declaration has no element are dropped, and distinct()
                    // merges patterns that share one declaration, so each target appears once.
                    pattern.declaration.element
                }
                .distinct()
                .map(::PsiElementResolveResult)
                .toList()
                .toTypedArray()
        } catch (_: IndexNotReadyException) {
            // Indexes are unavailable in dumb mode; resolve to nothing.
            ResolveResult.EMPTY_ARRAY
        }
    }

    override fun getVariants(): Array<Any> = emptyArray()
}
