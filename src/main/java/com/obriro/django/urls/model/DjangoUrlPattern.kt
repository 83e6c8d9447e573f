/*
 * Describes one Django URL pattern declared by a Python call expression. It holds the route, name,
 * namespace chain, view and argument shape. Smart pointers keep the declaration and view target
 * reachable after PSI edits.
 */
package com.obriro.django.urls.model

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.python.psi.PyCallExpression

/**
 * Suppose namespaceChain is ["shop", "orders"], name is "detail" and isNamespaceComplete is true.
 * Then qualifiedName gives "shop:orders:detail". If the chain is incomplete, it gives null even
 * when a name is set.
 */
data class DjangoUrlPattern(
    val kind: DjangoUrlPatternKind,
    val route: String?,
    val name: String?,
    val applicationNamespace: String?,
    val instanceNamespace: String?,
    val namespaceChain: List<String>,
    val isNamespaceComplete: Boolean,
    val viewExpressionText: String?,
    val namedParameters: List<String>,
    val positionalParameterCount: Int,
    val extraKeywordArguments: Set<String>,
    val isArgumentShapeComplete: Boolean,
    val provenance: DjangoUrlPatternProvenance,
    val declaration: SmartPsiElementPointer<PyCallExpression>,
    val viewTarget: SmartPsiElementPointer<PsiElement>?,
) {
    // Colon-joined namespace chain plus name; null if unnamed or the namespace chain is incomplete.
    val qualifiedName: String?
        get() = name?.takeIf { isNamespaceComplete }?.let { leaf ->
            (namespaceChain + leaf).joinToString(":")
        }
}
