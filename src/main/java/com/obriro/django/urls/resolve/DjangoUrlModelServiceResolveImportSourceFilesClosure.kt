package com.obriro.django.urls.resolve

import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyFile
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DjangoUrlModelServiceResolveImportSourceFilesClosure(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        DjangoUrlModelService::class.java,
        "asPythonFile",
        "asPythonFile(Lcom/intellij/psi/PsiElement;)Lcom/jetbrains/python/psi/PyFile;",
        0,
    ),
    (PsiElement) -> PyFile? {
    override fun invoke(p1: PsiElement): PyFile? = (receiver as DjangoUrlModelService).asPythonFile(p1)

}
