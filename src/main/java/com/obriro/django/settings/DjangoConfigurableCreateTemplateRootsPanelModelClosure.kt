package com.obriro.django.settings

import com.intellij.util.ui.ColumnInfo

internal class DjangoConfigurableCreateTemplateRootsPanelModelClosure(private val configurable: DjangoConfigurable, name: String) :
    ColumnInfo<DjangoTemplateRootState, String>(name) {

    override fun valueOf(item: DjangoTemplateRootState): String {
        return configurable.presentableRootPath(item.url)
    }
}
