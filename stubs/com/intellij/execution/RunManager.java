// Stand-in for the IntelliJ platform's RunManager: the project's run configurations (create, unique names, add,
// select), kept with the project through its persisted state, each as the options its writeExternal(Element) writes
// (the host is not available here).
// Configuration types come from the com.intellij.configurationType extension point.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.NamedElement;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Element;

@State(name = "RunManager", storages = @Storage("workspace.xml"))
public final class RunManager implements PersistentStateComponent<RunManager.RunManagerState> {
    private final Project project;
    private final List<RunnerAndConfigurationSettings> settingsList = new ArrayList<>();
    private RunnerAndConfigurationSettings selected;
    /** Loaded state not yet turned into configurations (types and modules may not exist yet when it is loaded). */
    private RunManagerState pending;

    public RunManager(Project project) {
        this.project = project;
    }

    public static RunManager getInstance(Project project) {
        return project.getService(RunManager.class);
    }

    public static ConfigurationType findConfigurationType(Class<? extends ConfigurationType> typeClass) {
        for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
            if (typeClass.isInstance(type)) return type;
        }
        throw new IllegalStateException("Run configuration type " + typeClass.getName() + " is not registered");
    }

    public static ConfigurationType findConfigurationTypeById(String id) {
        for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
            if (type.getId().equals(id)) return type;
        }
        return null;
    }

    public RunnerAndConfigurationSettings createConfiguration(String name, Class<? extends ConfigurationType> typeClass) {
        return createConfiguration(name, findConfigurationType(typeClass).getConfigurationFactories()[0]);
    }

    public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
        RunConfiguration template = factory.createTemplateConfiguration(project);
        return new RunnerAndConfigurationSettings(factory.createConfiguration(name, template));
    }

    public synchronized List<RunnerAndConfigurationSettings> getAllSettings() {
        materialize();
        return new ArrayList<>(settingsList);
    }

    public synchronized RunnerAndConfigurationSettings findConfigurationByName(String name) {
        materialize();
        for (RunnerAndConfigurationSettings settings : settingsList) {
            if (settings.getName().equals(name)) return settings;
        }
        return null;
    }

    /** Gives the configuration a name no other configuration of the project has: "name (1)", "name (2)", ... */
    public synchronized void setUniqueNameIfNeeded(RunnerAndConfigurationSettings settings) {
        materialize();
        String base = settings.getName();
        String name = base;
        for (int i = 1; isNameTaken(name, settings); i++) {
            name = base + " (" + i + ")";
        }
        settings.setName(name);
    }

    private boolean isNameTaken(String name, RunnerAndConfigurationSettings except) {
        for (RunnerAndConfigurationSettings other : settingsList) {
            if (other != except && other.getName().equals(name)) return true;
        }
        return false;
    }

    public synchronized void addConfiguration(RunnerAndConfigurationSettings settings) {
        materialize();
        if (!settingsList.contains(settings)) settingsList.add(settings);
    }

    public synchronized RunnerAndConfigurationSettings getSelectedConfiguration() {
        materialize();
        return selected;
    }

    public synchronized void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
        materialize();
        if (settings != null && !settingsList.contains(settings)) settingsList.add(settings);
        selected = settings;
    }

    @Override
    public synchronized RunManagerState getState() {
        if (pending != null) return pending;
        RunManagerState state = new RunManagerState();
        for (RunnerAndConfigurationSettings settings : settingsList) {
            RunConfiguration configuration = settings.getConfiguration();
            ConfigurationState entry = new ConfigurationState();
            entry.type = configuration.getType().getId();
            entry.factory = configuration.getFactory() == null ? null : configuration.getFactory().getId();
            entry.name = configuration.getName();
            Element element = new NamedElement("configuration");
            configuration.writeExternal(element);
            // Only the name and value attributes of each direct child that writeExternal wrote are
            // kept. Nested elements and other attributes are lost, whereas the platform stores the
            // whole configuration element.
            for (Element option : element.getChildren()) {
                entry.options.add(new OptionState(option.getAttributeValue("name"), option.getAttributeValue("value")));
            }
            state.configurations.add(entry);
        }
        state.selected = selected == null ? null : selected.getName();
        return state;
    }

    @Override
    public synchronized void loadState(RunManagerState state) {
        settingsList.clear();
        selected = null;
        pending = state;
    }

    private void materialize() {
        RunManagerState state = pending;
        if (state == null) return;
        pending = null;
        for (ConfigurationState entry : state.configurations) {
            ConfigurationType type = entry.type == null ? null : findConfigurationTypeById(entry.type);
            // A configuration whose type is not registered is dropped, and is then also missing
            // from the next getState. The platform keeps such configurations as an unknown type.
            if (type == null) continue;
            ConfigurationFactory factory = type.getConfigurationFactories()[0];
            for (ConfigurationFactory candidate : type.getConfigurationFactories()) {
                if (candidate.getId().equals(entry.factory)) factory = candidate;
            }
            RunConfiguration configuration = factory.createTemplateConfiguration(project);
            Element element = new NamedElement("configuration");
            for (OptionState option : entry.options) {
                if (option.name != null) JDOMExternalizerUtil.writeField(element, option.name, option.value);
            }
            configuration.readExternal(element);
            configuration.setName(entry.name == null ? "" : entry.name);
            RunnerAndConfigurationSettings settings = new RunnerAndConfigurationSettings(configuration);
            settingsList.add(settings);
            if (entry.name != null && entry.name.equals(state.selected)) selected = settings;
        }
    }

    /** The persisted form: every configuration with its type, factory, name and options. */
    public static final class RunManagerState {
        public List<ConfigurationState> configurations = new ArrayList<>();
        public String selected;
    }

    public static final class ConfigurationState {
        public String type;
        public String factory;
        public String name;
        public List<OptionState> options = new ArrayList<>();
    }

    public static final class OptionState {
        public String name;
        public String value;

        public OptionState() {
        }

        public OptionState(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
