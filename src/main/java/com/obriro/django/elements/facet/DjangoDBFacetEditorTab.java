/*
 * Settings tab for picking a data source and one of its schemas, moving those choices between two
 * combo boxes and the shared properties object. reset loads the saved id and schema name into the
 * boxes, and apply writes the current selection back. isModified compares the two so the platform
 * knows when changes exist. Choosing a data source reloads the schema list through the action
 * listener.
 */
package com.obriro.django.elements.facet;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;

import java.awt.FlowLayout;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DjangoDBFacetEditorTab extends FacetEditorTab {

    private DataSourceComboBox dataSourceBox;

    private SchemaComboBox schemaBox;

    private final DjangoDBFacetProperties state;

    public DjangoDBFacetEditorTab(Project project, DjangoDBFacetProperties state) {
        this.dataSourceBox = new DataSourceComboBox(project);
        this.schemaBox = new SchemaComboBox(project);
        this.state = state;
    }

    @Override
    public @NotNull JComponent createComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        panel.add(new JLabel(DjangoDBBundle.message("label.connectionlect")));
        panel.add(dataSourceBox);
        panel.add(Box.createHorizontalStrut(20));
        panel.add(new JLabel(DjangoDBBundle.message("label.schemaselection")));
        panel.add(schemaBox);
        // The schema box is cleared first so the old data source's schemas disappear. Picking the
        // placeholder, whose data source is null, leaves the schema box empty, because update
        // ignores null.
        dataSourceBox.addActionListener(e -> {
            // 选择 Data source 后，重新加载其 schema 列表
            DataSourceItem selected = (DataSourceItem) dataSourceBox.getSelectedItem();
            if (selected != null) {
                schemaBox.removeAllItems();
                schemaBox.update(selected.dataSource());
            }
        });
        return panel;
    }

    @Override
    public void apply() {
        Object item = dataSourceBox.getSelectedItem();
        if (item == null) {
            state.dataSourceId = null;
        } else {
            state.dataSourceId = getDataSourceId();
            state.schemaName = getSchemaName();
        }
    }

    @Override
    public void reset() {
        // The data source box is set first because the schema list depends on the data source that
        // ends up selected. A missing or unknown id selects the placeholder, whose null data
        // source skips schema loading.
        dataSourceBox.update(state.dataSourceId);
        DasDataSource dataSource = ((DataSourceItem) dataSourceBox.getSelectedItem()).dataSource();
        if (dataSource != null) {
            schemaBox.update((DbDataSource)dataSource, state.schemaName);
        }
    }

    private String getDataSourceId() {
        try {
            // Any failure along this chain yields null; for the placeholder, dataSource() returns
            // null and the call on it throws. So choosing the placeholder is stored as no data
            // source.
            return dataSourceBox.getDsModel().getSelected().dataSource().getUniqueId();
        } catch (Exception e) {
            return null;
        }
    }

    private String getSchemaName() {
        SchemaItem item = (SchemaItem) schemaBox.getSelectedItem();
        return item == null || item.dasNamespace() == null ? null : item.name();
    }

    @Override
    public boolean isModified() {
        return !Objects.equals(getDataSourceId(), state.dataSourceId) || !Objects.equals(getSchemaName(), state.schemaName);
    }

    @Override
    public void disposeUIResources() {
        Disposer.dispose(dataSourceBox);
    }

    @Override
    public @NlsContexts.ConfigurableName String getDisplayName() {
        return DjangoDBBundle.INSTANCE.getMessage("djangodb.facet.tab.display.name");
    }
}
