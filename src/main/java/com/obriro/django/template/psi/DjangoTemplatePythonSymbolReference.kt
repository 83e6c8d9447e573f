package com.obriro.django.template.psi

internal interface DjangoTemplatePythonSymbolReference {
    val symbolKind: DjangoTemplatePythonSymbolKind
}
