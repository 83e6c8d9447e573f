// Stand-in for the Database plug-in's introspected model (the host is not available here): the objects of a
// data source as the IDE keeps them in .idea/dataSources/<uuid>.xml (<database-model> with <schema>, <table>,
// ... elements linked by id / parent), without a database server.
package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class BasicModel implements DasModel {
    private final List<DasObject> objects;

    private BasicModel(List<DasObject> objects) {
        this.objects = objects;
    }

    public static BasicModel empty() {
        return new BasicModel(List.of());
    }

    /** Reads the children of a {@code <database-model>} element. */
    public static BasicModel read(Element databaseModel) {
        Map<String, BasicObject> byId = new HashMap<>();
        List<DasObject> objects = new ArrayList<>();
        NodeList nodes = databaseModel.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (!(node instanceof Element element) || !element.hasAttribute("id")) {
                continue;
            }
            BasicObject parent = byId.get(element.getAttribute("parent"));
            String name = element.getAttribute("name");
            // Only schema and table elements get typed objects here; any other tag, a column for
            // one, becomes a plain object, while the plug-in's model has typed kinds such as
            // columns and keys.
            BasicObject object = switch (element.getTagName()) {
                case "schema" -> new BasicSchema(name, parent);
                case "table" -> new BasicTable(name, parent);
                default -> new BasicObject(element.getTagName(), name, parent);
            };
            byId.put(element.getAttribute("id"), object);
            objects.add(object);
        }
        return new BasicModel(List.copyOf(objects));
    }

    @Override
    public JBIterable<DasObject> getObjects() {
        return JBIterable.from(objects);
    }

    public static class BasicObject implements DasObject {
        private final String kind;
        private final String name;
        private final DasObject parent;

        BasicObject(String kind, String name, DasObject parent) {
            this.kind = kind;
            this.name = name;
            this.parent = parent;
        }

        public String getKind() {
            return kind;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public DasObject getDasParent() {
            return parent;
        }

        @Override
        public String toString() {
            return kind + " " + name;
        }
    }

    public static final class BasicSchema extends BasicObject implements DasNamespace {
        BasicSchema(String name, DasObject parent) {
            super("schema", name, parent);
        }
    }

    public static final class BasicTable extends BasicObject implements DasTable {
        BasicTable(String name, DasObject parent) {
            super("table", name, parent);
        }
    }
}
