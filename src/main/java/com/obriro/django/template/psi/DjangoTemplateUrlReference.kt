/*
 * Resolves a URL query in a filter expression to the declaration elements that the URL model
 * service finds for one module. It is built as a soft reference. multiResolve checks for
 * cancellation and returns nothing for a disposed module. It then uses the cached lookup on the
 * dispatch thread, or a full query on any other thread. Candidates without a declaration element
 * are dropped and duplicates are collapsed. An IndexNotReadyException gives an empty result
 * instead of propagating.
 */
package com.obriro.django.template.psi

import com.obriro.django.urls.model.DjangoUrlQuery
import com.obriro.django.urls.resolve.DjangoUrlModelService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult

class DjangoTemplateUrlReference(
    element: DjangoTemplateFilterExpression,
    private val module: Module,
    private val query: DjangoUrlQuery,
    rangeInElement: TextRange,
) : PsiPolyVariantReferenceBase<DjangoTemplateFilterExpression>(element, rangeInElement, true) {
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        ProgressManager.checkCanceled()
        if (module.isDisposed) return ResolveResult.EMPTY_ARRAY
        return try {
            val service = DjangoUrlModelService.getInstance(element.project)
            // On the dispatch thread a missing cache entry yields no targets, so resolving there
            // never calls service.query.
            val result = if (ApplicationManager.getApplication().isDispatchThread) {
                service.queryCached(module, query) ?: return ResolveResult.EMPTY_ARRAY
            } else {
                service.query(module, query)
            }
            result.candidates
                .asSequence()
                .mapNotNull {
                    // Checked for each candidate, so a long candidate list can still be cancelled
                    // partway through.
                    ProgressManager.checkCanceled()
                    it.declaration.element
                }
                .distinct()
                .map(::PsiElementResolveResult)
                .toList()
                .toTypedArray()
        } catch (e: IndexNotReadyException) {
            ResolveResult.EMPTY_ARRAY
        }
    }

    override fun getVariants(): Array<Any> = emptyArray()
}
