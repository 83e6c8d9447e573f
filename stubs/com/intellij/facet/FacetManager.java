// Stand-in for the IntelliJ platform's FacetManager (the host is not available here).
// A module's facets are kept with the module, as the IDE keeps them: in <project>/.idea/<module>.iml,
// component "FacetManager", one <facet type name> with its <configuration> (the options of the
// configuration's persisted state). They are read when the manager is first asked and written on every change.
package com.intellij.facet;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.module.Module;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FacetManager {
    private static final String COMPONENT = "FacetManager";

    private final Module module;
    private final List<Facet> facets = new ArrayList<>();

    public FacetManager(Module module) {
        this.module = module;
        load();
    }

    public static FacetManager getInstance(Module module) {
        return module.getService(FacetManager.class);
    }

    public <F extends Facet> F getFacetByType(FacetTypeId<F> typeId) {
        synchronized (facets) {
            for (Facet facet : facets) {
                if (facet.getTypeId().equals(typeId)) {
                    return (F) facet;
                }
            }
        }
        return null;
    }

    public Facet[] getAllFacets() {
        synchronized (facets) {
            return facets.toArray(new Facet[0]);
        }
    }

    /** Adds a facet of the type with its default configuration, and keeps it with the module. */
    public <F extends Facet, C extends FacetConfiguration> F addFacet(FacetType<F, C> type, String name, Facet underlying) {
        F facet = type.createFacet(module, name, type.createDefaultConfiguration(), underlying);
        synchronized (facets) {
            facets.add(facet);
        }
        save();
        return facet;
    }

    /** Called after a facet's configuration was edited (e.g. its editor applied): keeps the new settings. */
    public void facetConfigurationChanged(Facet facet) {
        save();
    }

    public Path getStorageFile() {
        String base = module.getProject().getBasePath();
        return base == null ? null : Path.of(base, ".idea", module.getName() + ".iml");
    }

    // ---- reading and writing the module file ----

    private void load() {
        Path file = getStorageFile();
        if (file == null || !Files.isRegularFile(file)) {
            return;
        }
        Element component = component(read(file), false);
        if (component == null) {
            return;
        }
        for (Element element : children(component, "facet")) {
            // A facet element whose type is not registered is skipped here. Because save rebuilds
            // the whole component from the loaded list, the next change removes that element from
            // the file; the platform keeps such an entry as an invalid facet with its settings.
            FacetType type = FacetTypeRegistry.getInstance().findFacetType(element.getAttribute("type"));
            if (type == null) {
                continue;
            }
            FacetConfiguration configuration = type.createDefaultConfiguration();
            List<Element> configurationElements = children(element, "configuration");
            if (!configurationElements.isEmpty() && configuration instanceof PersistentStateComponent state) {
                Object value = readState(configurationElements.get(0), state.getState().getClass());
                state.loadState(value);
            }
            String name = element.hasAttribute("name") ? element.getAttribute("name") : type.getDefaultFacetName();
            // Underlying facets are neither read nor written here, so each loaded facet has none;
            // the platform stores a facet's subfacets as facet elements nested in their parent's
            // element.
            facets.add(type.createFacet(module, name, configuration, null));
        }
    }

    private synchronized void save() {
        Path file = getStorageFile();
        if (file == null) {
            return;
        }
        Document document = Files.isRegularFile(file) ? read(file) : newDocument();
        Element component = component(document, true);
        while (component.getFirstChild() != null) {
            component.removeChild(component.getFirstChild());
        }
        for (Facet facet : getAllFacets()) {
            Element element = document.createElement("facet");
            element.setAttribute("type", facet.getType().getStringId());
            element.setAttribute("name", facet.getName());
            Element configuration = document.createElement("configuration");
            if (facet.getConfiguration() instanceof PersistentStateComponent state && state.getState() != null) {
                writeState(state.getState(), configuration);
            }
            element.appendChild(configuration);
            component.appendChild(element);
        }
        write(document, file);
    }

    private static Element component(Document document, boolean create) {
        for (Element element : children(document.getDocumentElement(), "component")) {
            if (COMPONENT.equals(element.getAttribute("name"))) {
                return element;
            }
        }
        if (!create) {
            return null;
        }
        Element element = document.createElement("component");
        element.setAttribute("name", COMPONENT);
        document.getDocumentElement().appendChild(element);
        return element;
    }

    /** The state's public fields (strings, numbers, booleans) as options, as the IDE serializes a state bean. */
    private static void writeState(Object state, Element into) {
        // Only public fields, inherited ones included, are written, and a null field gives no
        // option; the platform's serializer also writes bean properties that have a getter and a
        // setter.
        for (Field field : state.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(state);
                if (value != null) {
                    Element option = into.getOwnerDocument().createElement("option");
                    option.setAttribute("name", field.getName());
                    option.setAttribute("value", String.valueOf(value));
                    into.appendChild(option);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object readState(Element from, Class<?> type) {
        try {
            Object state = type.getDeclaredConstructor().newInstance();
            for (Element option : children(from, "option")) {
                Field field = type.getField(option.getAttribute("name"));
                String value = option.getAttribute("value");
                // Only String, boolean, int and long fields are set; an option for a field of any
                // other type is skipped and keeps the value the no-argument constructor gave. An
                // option naming no public field makes getField throw, which ends as
                // IllegalStateException.
                Class<?> fieldType = field.getType();
                if (fieldType == String.class) {
                    field.set(state, value);
                } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                    field.set(state, Boolean.parseBoolean(value));
                } else if (fieldType == int.class || fieldType == Integer.class) {
                    field.set(state, Integer.parseInt(value));
                } else if (fieldType == long.class || fieldType == Long.class) {
                    field.set(state, Long.parseLong(value));
                }
            }
            return state;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read facet configuration " + type.getName(), e);
        }
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element element && element.getTagName().equals(tag)) {
                found.add(element);
            }
        }
        return found;
    }

    private static Document newDocument() {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("module");
            root.setAttribute("version", "4");
            document.appendChild(root);
            return document;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document read(Path file) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private static void write(Document document, Path file) {
        try {
            Files.createDirectories(file.getParent());
            stripBlankText(document.getDocumentElement());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            try (OutputStream out = Files.newOutputStream(file)) {
                transformer.transform(new DOMSource(document), new StreamResult(out));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void stripBlankText(Node node) {
        NodeList nodes = node.getChildNodes();
        for (int i = nodes.getLength() - 1; i >= 0; i--) {
            Node child = nodes.item(i);
            if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank()) {
                node.removeChild(child);
            } else {
                stripBlankText(child);
            }
        }
    }
}
