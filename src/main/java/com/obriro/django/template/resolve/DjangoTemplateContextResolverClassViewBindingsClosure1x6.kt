package com.obriro.django.template.resolve

import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyFunction

internal class DjangoTemplateContextResolverClassViewBindingsClosure1x6(
    private val receiver: DjangoTemplateContextResolver,
) : (PyFunction) -> Sequence<Pair<String, PsiElement>> {
    override fun invoke(target: PyFunction): Sequence<Pair<String, PsiElement>> =
        receiver.methodBindings(target)
}
