package com.obriro.django.urls.resolve

import com.intellij.openapi.vfs.VirtualFile
import kotlin.jvm.internal.FunctionReferenceImpl

internal object DjangoUrlModelServiceFindPythonModulesClosure1x1 :
    FunctionReferenceImpl(1, VirtualFile::class.java, "getPath", "getPath()Ljava/lang/String;", 0),
    (VirtualFile) -> String {
    override fun invoke(p1: VirtualFile): String = p1.path

}
