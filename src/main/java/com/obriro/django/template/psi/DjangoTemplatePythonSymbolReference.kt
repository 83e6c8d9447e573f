/*
 * Lets callers ask a Python-symbol reference which kind of symbol it targets, without knowing its
 * concrete class.
 */
package com.obriro.django.template.psi

import com.intellij.psi.PsiReference

internal interface DjangoTemplatePythonSymbolReference : PsiReference {
    val symbolKind: DjangoTemplatePythonSymbolKind
}
