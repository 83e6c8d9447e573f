package com.obriro.django.urls.resolve

import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyFile
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DjangoUrlModelServiceResolveImportSourceFilesClosure(private val receiver: Any) :
    (PsiElement) -> PyFile? {
    override fun invoke(p1: PsiElement): PyFile? = (receiver as DjangoUrlModelService).asPythonFile(p1)

}
