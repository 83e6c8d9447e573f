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
                SchemaItem item = value;
                label.setText(item.name());
                label.setIcon(item.icon());
            }
        }));
    }

    public MutableCollectionComboBoxModel<SchemaItem> getDsModel() {
        return (MutableCollectionComboBoxModel<SchemaItem>) super.getModel();
    }

    private List<SchemaItem> load(DasDataSource dataSource, EmptySchemaItem empty) {
        List<SchemaItem> ddd = new ArrayList<>();
        List<DasSchemaItem> schemas = StreamSupport.stream(DasUtil.getSchemas(dataSource).spliterator(), false)
                .map(DasSchemaItem::new)
                .toList();
        ddd.addAll(schemas);
        ddd.add(0, empty);
        return ddd;
    }

    public void update(DasDataSource dataSource) {
        if (dataSource == null) {
            return;
        }
        MutableCollectionComboBoxModel<SchemaItem> dsModel = getDsModel();
        SchemaItem selected = dsModel.getSelected();
        dsModel.update(load(dataSource, empty));
        // 保证更新数据源后当前选择不变
        dsModel.setSelectedItem(selected);
    }

    public void update(DbDataSource dataSource, String id) {
        if (id == null) {
            getDsModel().setSelectedItem(empty);
        } else {
            SchemaItem source = StreamSupport.stream(DasUtil.getSchemas(dataSource).spliterator(), false)
                    .filter(it -> it.getName().equals(id))
                    .findFirst()
                    .map(it -> (SchemaItem)new DasSchemaItem(it))
                    .orElse(empty);
            getDsModel().setSelectedItem(source);
        }
        update(dataSource);
    }

    @Override
    public void onChanged(@Nullable DbDataSource dbDataSource) {
        update(dbDataSource);
    }
}
