/*
 * Lists the schemas of one data source in a combo box, preceded by a placeholder "Empty" entry. It
 * starts empty; entries appear only when update is called with a data source, which rebuilds the
 * list and keeps the current selection. The two-argument update first selects a saved schema by
 * name and then loads the list, so that choice becomes the kept selection.
 */
package com.obriro.django.elements.facet;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.MutableCollectionComboBoxModel;
import com.intellij.ui.SimpleListCellRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.Nullable;

public class SchemaComboBox extends ComboBox<SchemaItem> implements DbPsiFacade.Listener {


    private EmptySchemaItem empty = new EmptySchemaItem("Empty");

    public SchemaComboBox(Project project) {
        super(new MutableCollectionComboBoxModel<>());
        setRenderer(SimpleListCellRenderer.create((label, value, index) -> {
            if (value != null) {
                label.setText(value.name());
                label.setIcon(value.icon());
            }
        }));
    }

    public MutableCollectionComboBoxModel<SchemaItem> getSchemaModel() {
        return (MutableCollectionComboBoxModel<SchemaItem>) super.getModel();
    }

    private List<SchemaItem> load(DasDataSource dataSource, EmptySchemaItem empty) {
        List<SchemaItem> items = new ArrayList<>();
        // DasUtil.getSchemas returns an Iterable, so it is wrapped in a sequential stream, and
        // each namespace is mapped into an entry.
        List<DasSchemaItem> schemas = StreamSupport.stream(DasUtil.getSchemas(dataSource).spliterator(), false)
                .map(DasSchemaItem::new)
                .toList();
        items.addAll(schemas);
        items.add(0, empty);
        return items;
    }

    /**
     * A null data source, as the placeholder supplies, leaves the list unchanged.
     */
    public void update(DasDataSource dataSource) {
        if (dataSource == null) {
            return;
        }
        MutableCollectionComboBoxModel<SchemaItem> schemaModel = getSchemaModel();
        SchemaItem selected = schemaModel.getSelected();
        schemaModel.update(load(dataSource, empty));
        // 保证更新数据源后当前选择不变
        schemaModel.setSelectedItem(selected);
    }

    public void update(DbDataSource dataSource, String schemaName) {
        if (schemaName == null) {
            getSchemaModel().setSelectedItem(empty);
        } else {
            // Names are compared exactly. A name absent from the data source, for example a
            // dropped schema, selects the placeholder.
            SchemaItem schema = StreamSupport.stream(DasUtil.getSchemas(dataSource).spliterator(), false)
                    .filter(it -> it.getName().equals(schemaName))
                    .findFirst()
                    .map(it -> (SchemaItem)new DasSchemaItem(it))
                    .orElse(empty);
            getSchemaModel().setSelectedItem(schema);
        }
        update(dataSource);
    }

    /**
     * Reloads schemas for the data source named in the change event; a null argument is ignored by
     * update.
     */
    @Override
    public void onChanged(@Nullable DbDataSource dbDataSource) {
        update(dbDataSource);
    }
}
