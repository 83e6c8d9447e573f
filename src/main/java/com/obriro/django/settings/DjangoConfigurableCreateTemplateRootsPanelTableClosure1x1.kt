package com.obriro.django.settings

import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.util.ui.ListTableModel

import java.awt.Component

import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

internal class DjangoConfigurableCreateTemplateRootsPanelTableClosure1x1(private val model: ListTableModel<DjangoTemplateRootState>) :
    DefaultTableCellRenderer() {
    override fun getTableCellRendererComponent(
        table: JTable,
        value: Any?,
        isSelected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int,
    ): Component {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
        toolTipText = FileUtil.toSystemDependentName(VfsUtilCore.urlToPath(model.getItem(row).url))
        return this
    }
}
