/*
 * Keeps a project's Django settings in a single DjangoProjectSettingsState that is replaced rather
 * than changed: each setter and loadState builds a new state and passes it to update. update swaps
 * the volatile field and increments the modification tracker, so holders of the tracker can tell
 * that a change happened. Writers are synchronized and read the current state before replacing it,
 * while readers use the volatile field without locking. The setters return early when the value
 * would not change, leaving the tracker as it is, but loadState always updates. The platform saves
 * the state to django.xml through getState and loads it through loadState.
 */
package com.obriro.django.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Project-level Django settings: the settings module of each module, whether template support is on and the
 * manually added template roots. Written in Java so that {@link #isTemplateSupportEnabled()} reads both as a
 * Kotlin property and as a call.
 */
@State(name = "DjangoProjectSettings", storages = @Storage("django.xml"))
public final class DjangoProjectSettingsService implements PersistentStateComponent<DjangoProjectSettingsState> {
    private final Project project;
    /**
     * Exposed through getModificationTracker, this is incremented by update on each replacement of
     * the state.
     */
    private final SimpleModificationTracker modificationTracker = new SimpleModificationTracker();
    /**
     * The field is volatile so unsynchronized readers see the latest replacement; a published
     * state is treated as read-only.
     */
    private volatile DjangoProjectSettingsState state = new DjangoProjectSettingsState();

    public DjangoProjectSettingsService(Project project) {
        this.project = project;
    }

    public static DjangoProjectSettingsService getInstance(Project project) {
        return project.getService(DjangoProjectSettingsService.class);
    }

    public ModificationTracker getModificationTracker() {
        return modificationTracker;
    }

    public String activeSettingsModule(Module module) {
        // A linear search by module name; an empty settings module counts as unset and yields
        // null, as does a module without an entry.
        for (DjangoModuleSettingsState entry : state.moduleSettings) {
            if (entry.moduleName.equals(module.getName())) {
                return entry.settingsModule.isEmpty() ? null : entry.settingsModule;
            }
        }
        return null;
    }

    /** Sets the settings module of the module; null or empty clears it. */
    public synchronized void setActiveSettingsModule(Module module, String value) {
        // Example: " myproj.settings " is stored as "myproj.settings", while null or blank text
        // trims to empty and clears the entry.
        String settingsModule = value == null ? "" : value.trim();
        // The new value is compared in the same null-for-empty form that activeSettingsModule
        // returns, so setting the current value again does not touch the tracker.
        if (Objects.equals(activeSettingsModule(module), settingsModule.isEmpty() ? null : settingsModule)) return;
        // Every entry for this module is dropped and the new one is appended at the end; other
        // modules keep their order.
        List<DjangoModuleSettingsState> entries = new ArrayList<>();
        for (DjangoModuleSettingsState entry : state.moduleSettings) {
            if (!entry.moduleName.equals(module.getName())) entries.add(entry);
        }
        if (!settingsModule.isEmpty()) entries.add(new DjangoModuleSettingsState(module.getName(), settingsModule));
        // The template fields are carried over unchanged from the current state.
        update(new DjangoProjectSettingsState(entries, state.templateSupportEnabled, state.templateRoots));
    }

    public boolean isTemplateSupportEnabled() {
        return state.templateSupportEnabled;
    }

    public List<DjangoTemplateRootState> templateRoots() {
        // Returns an unmodifiable copy, so callers cannot alter the stored list.
        return List.copyOf(state.templateRoots);
    }

    public synchronized void setTemplateConfiguration(boolean enabled, List<DjangoTemplateRootState> roots) {
        // Removes duplicates by equals while keeping first occurrences in order, e.g. [a, b, a]
        // becomes [a, b].
        List<DjangoTemplateRootState> distinctRoots = new ArrayList<>();
        for (DjangoTemplateRootState root : roots) {
            if (!distinctRoots.contains(root)) distinctRoots.add(root);
        }
        // List equality depends on order, so reordering the roots counts as a change.
        if (enabled == state.templateSupportEnabled && distinctRoots.equals(state.templateRoots)) return;
        update(new DjangoProjectSettingsState(state.moduleSettings, enabled, distinctRoots));
    }

    /** The modules that have a settings module, with what can be told about it without resolving it. */
    public List<DjangoConfiguredModuleSettings> configuredEntries() {
        // These are the names of the project's current modules, used to flag entries whose module
        // no longer exists.
        Set<String> moduleNames = new HashSet<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) moduleNames.add(module.getName());
        List<DjangoConfiguredModuleSettings> entries = new ArrayList<>();
        for (DjangoModuleSettingsState entry : state.moduleSettings) {
            if (entry.settingsModule.isEmpty()) continue;
            DjangoModuleSettingsStatus status;
            // Checks run in order: a missing module outranks a malformed path, and a well-formed
            // path is only marked unvalidated, since nothing here imports it.
            if (!moduleNames.contains(entry.moduleName)) status = DjangoModuleSettingsStatus.MISSING_MODULE;
            else if (!DjangoPythonImportPath.INSTANCE.isValid(entry.settingsModule)) status = DjangoModuleSettingsStatus.INVALID_IMPORT_PATH;
            else status = DjangoModuleSettingsStatus.IMPORT_PATH_UNVALIDATED;
            entries.add(new DjangoConfiguredModuleSettings(entry.moduleName, entry.settingsModule, status));
        }
        return entries;
    }

    @Override
    public DjangoProjectSettingsState getState() {
        // Returns the live state object, not a copy, for the platform to save.
        return state;
    }

    @Override
    public synchronized void loadState(DjangoProjectSettingsState state) {
        // Null lists from stored settings become empty lists, and the copies keep the service from
        // sharing lists with the loaded object.
        update(new DjangoProjectSettingsState(
            state.moduleSettings == null ? List.of() : List.copyOf(state.moduleSettings),
            state.templateSupportEnabled,
            state.templateRoots == null ? List.of() : List.copyOf(state.templateRoots)));
    }

    private void update(DjangoProjectSettingsState newState) {
        state = newState;
        modificationTracker.incModificationCount();
    }
}
