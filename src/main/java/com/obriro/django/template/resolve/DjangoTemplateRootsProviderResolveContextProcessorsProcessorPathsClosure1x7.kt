package com.obriro.django.template.resolve

import com.obriro.django.settings.DjangoPythonImportPath

internal class DjangoTemplateRootsProviderResolveContextProcessorsProcessorPathsClosure1x7(private val receiver: DjangoPythonImportPath) :
    (String) -> Boolean {
    override fun invoke(path: String): Boolean {
        return receiver.`isValid`(path)
    }
}
