// Stand-in for the IntelliJ platform's JDOMExternalizerUtil (settings stored as <option name=".." value=".."/>
// children of an element; the host is not available here).
package com.intellij.openapi.util;

import org.jdom.Element;

public final class JDOMExternalizerUtil {
    private JDOMExternalizerUtil() {
    }

    public static void writeField(Element root, String fieldName, String value) {
        if (value == null) return;
        root.addContent(new Element("option").setAttribute("name", fieldName).setAttribute("value", value));
    }

    public static String readField(Element parent, String fieldName) {
        return readField(parent, fieldName, null);
    }

    public static String readField(Element parent, String fieldName, String defaultValue) {
        for (Element option : parent.getChildren("option")) {
            if (fieldName.equals(option.getAttributeValue("name"))) return option.getAttributeValue("value", defaultValue);
        }
        return defaultValue;
    }
}
