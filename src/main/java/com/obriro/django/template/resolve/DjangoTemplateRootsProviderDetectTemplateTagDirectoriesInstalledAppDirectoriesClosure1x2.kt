package com.obriro.django.template.resolve

import com.obriro.django.settings.DjangoPythonImportPath

internal class DjangoTemplateRootsProviderDetectTemplateTagDirectoriesInstalledAppDirectoriesClosure1x2(private val receiver: DjangoPythonImportPath) : (String) -> Boolean {
    override fun invoke(path: String): Boolean = receiver.`isValid`(path)
}
