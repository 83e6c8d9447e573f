package com.obriro.django.settings

import com.intellij.openapi.module.Module

internal class DjangoConfigurableCreateComponentInlinedSortedByClosure : Comparator<Module> {

    override fun compare(a: Module, b: Module) = compareValues(a.name, b.name)
}
