// Stand-in for the IntelliJ platform's SettingsEditorFragment (one part of a fragmented run configuration editor:
// a component with its reset/apply; the host is not available here). A tag is a plain Swing check box.
package com.intellij.execution.ui;

import com.intellij.openapi.options.SettingsEditor;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class SettingsEditorFragment<Settings, C extends JComponent> extends SettingsEditor<Settings> {
    private final String id;
    private final String name;
    private final String group;
    private final C component;
    private final SettingsEditorFragmentType type;
    private final BiConsumer<Settings, C> reset;
    private final BiConsumer<Settings, C> apply;
    private final Predicate<Settings> initialSelection;
    private String hint;
    private String actionHint;
    private boolean removable = true;

    public SettingsEditorFragment(String id, String name, String group, C component, SettingsEditorFragmentType type,
                                  BiConsumer<Settings, C> reset, BiConsumer<Settings, C> apply,
                                  Predicate<Settings> initialSelection) {
        this.id = id;
        this.name = name;
        this.group = group;
        this.component = component;
        this.type = type;
        this.reset = reset;
        this.apply = apply;
        this.initialSelection = initialSelection;
    }

    /** A tag: an option switched on or off. */
    public static <S> SettingsEditorFragment<S, JCheckBox> createTag(String id, String name, String group,
                                                                    Predicate<S> getter, BiConsumer<S, Boolean> setter) {
        // The tag's component is a plain check box labelled with the name, and its selection is
        // the option's value; the platform's createTag returns a fragment whose component is a
        // TagButton instead.
        JCheckBox box = new JCheckBox(name);
        return new SettingsEditorFragment<>(id, name, group, box, SettingsEditorFragmentType.TAG,
            (settings, component) -> component.setSelected(getter.test(settings)),
            (settings, component) -> setter.accept(settings, component.isSelected()),
            getter);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public C component() {
        return component;
    }

    public SettingsEditorFragmentType getType() {
        return type;
    }

    public boolean isTag() {
        return type == SettingsEditorFragmentType.TAG;
    }

    public boolean isInitiallySelected(Settings settings) {
        return initialSelection.test(settings);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
        component.setToolTipText(hint);
    }

    public String getActionHint() {
        return actionHint;
    }

    public void setActionHint(String actionHint) {
        this.actionHint = actionHint;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    @Override
    protected void resetEditorFrom(Settings settings) {
        reset.accept(settings, component);
    }

    @Override
    protected void applyEditorTo(Settings settings) {
        apply.accept(settings, component);
    }

    @Override
    protected JComponent createEditor() {
        return component;
    }
}
