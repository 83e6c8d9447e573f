package com.obriro.django.urls.resolve

import com.intellij.openapi.vfs.VirtualFile
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DjangoUrlModelServiceFindPythonModulesClosure1x1 :
    (VirtualFile) -> String {
    override fun invoke(p1: VirtualFile): String = p1.path

}
