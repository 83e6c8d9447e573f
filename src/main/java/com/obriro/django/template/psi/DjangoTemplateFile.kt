/*
 * PSI root of a Django template file, tied to DjangoTemplateLanguage and DjangoTemplateFileType.
 * The parser definition's createFile builds one for each view provider.
 */
package com.obriro.django.template.psi

import com.obriro.django.template.DjangoTemplateFileType
import com.obriro.django.template.DjangoTemplateLanguage
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider

class DjangoTemplateFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, DjangoTemplateLanguage) {
	override fun getFileType(): FileType = DjangoTemplateFileType

	override fun toString(): String = "Django Template Language file"
}
