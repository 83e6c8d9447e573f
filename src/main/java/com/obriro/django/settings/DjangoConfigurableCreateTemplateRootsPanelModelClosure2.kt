package com.obriro.django.settings

import com.intellij.util.ui.ColumnInfo

internal class DjangoConfigurableCreateTemplateRootsPanelModelClosure2(name: String) :
    ColumnInfo<DjangoTemplateRootState, String>(name) {

    override fun valueOf(item: DjangoTemplateRootState): String {
        return item.moduleName
    }
}
