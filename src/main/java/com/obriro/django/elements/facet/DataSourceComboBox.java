/*
 * Lists the project's database data sources in a combo box, with a placeholder "Empty" entry at
 * the top. The constructor fills the model and subscribes to data source change events on the
 * project message bus, tied to this box as its disposable. Each change rebuilds the list while
 * keeping the current selection. Callers restore a saved choice through update(String), which
 * selects by unique id and falls back to the placeholder.
 */
package com.obriro.django.elements.facet;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.MutableCollectionComboBoxModel;
import com.intellij.ui.SimpleListCellRenderer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DataSourceComboBox extends ComboBox<DataSourceItem> implements DbPsiFacade.Listener, Disposable {

    private DbPsiFacade dbPsiFacade;

    private EmptyDataSourceItem empty = new EmptyDataSourceItem("Empty");

    public DataSourceComboBox(Project project) {
        super(new MutableCollectionComboBoxModel<>());
        dbPsiFacade = DbPsiFacade.getInstance(project);

        setRenderer(SimpleListCellRenderer.create((label, value, index) -> {
            if (value != null) {
                label.setText(value.name());
                label.setIcon(value.icon());
            }
        }));

        MutableCollectionComboBoxModel<DataSourceItem> dsModel = getDsModel();
        dsModel.update(load(empty));
        this.setSelectedItem(empty);
        // The connection lives as long as this box, so disposing the box ends the event stream.
        project.getMessageBus().connect(this).subscribe(DbPsiFacade.TOPIC, this);
    }

    public MutableCollectionComboBoxModel<DataSourceItem> getDsModel() {
        return (MutableCollectionComboBoxModel<DataSourceItem>) super.getModel();
    }

    private List<DataSourceItem> load(EmptyDataSourceItem empty) {
        List<DataSourceItem> dataSourceItems = new ArrayList<>();
        List<DasDataSourceItem> dataSources = dbPsiFacade.getDataSources().stream()
                .map(DasDataSourceItem::new).toList();
        dataSourceItems.addAll(dataSources);
        // The placeholder goes in at index 0, ahead of the real entries. The same instance is
        // reused on every reload, so a selection of it survives the rebuild.
        dataSourceItems.add(0, empty);
        return dataSourceItems;
    }

    private void update() {
        MutableCollectionComboBoxModel<DataSourceItem> dsModel = getDsModel();
        DataSourceItem selected = dsModel.getSelected();
        dsModel.update(load(empty));
        // 保证更新数据源后当前选择不变
        dsModel.setSelectedItem(selected);
    }

    /**
     * An id with no matching data source, for example one removed since it was saved, selects the
     * placeholder. The model is then reloaded and that selection re-applied.
     */
    public void update(String id) {
        if (id == null) {
            getDsModel().setSelectedItem(empty);
        } else {
            DataSourceItem source = dbPsiFacade.getDataSources().stream()
                    .filter(it -> it.getUniqueId().equals(id))
                    .findFirst()
                    .map(it -> (DataSourceItem)new DasDataSourceItem(it))
                    .orElse(empty);
            getDsModel().setSelectedItem(source);
        }
        update();
    }

    @Override
    public void onChanged(@Nullable DbDataSource dbDataSource) {
        update();
    }

    @Override
    public void dispose() {
        // the subscription to data source changes ends with this combo box
    }
}
