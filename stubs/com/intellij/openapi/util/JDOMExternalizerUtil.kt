// Stand-in for the IntelliJ platform's JDOMExternalizerUtil (the host is not available here): the fields of a persisted
// element as <option name="..." value="..."/> children. The core jar's org.jdom keeps no public constructors, so
// [NamedElement] makes the elements the stand-ins write.
package com.intellij.openapi.util

import org.jdom.Attribute
import org.jdom.Element
import org.jdom.Namespace

object JDOMExternalizerUtil {
    /** The value of the option [fieldName] of [parent], or null. */
    @JvmStatic
    fun readField(parent: Element, fieldName: String): String? =
        parent.children.firstOrNull { it.name == "option" && it.getAttributeValue("name") == fieldName }?.getAttributeValue("value")

    /** Adds the option [fieldName] to [root], with no value when [value] is null. */
    @JvmStatic
    fun writeField(root: Element, fieldName: String, value: String?) {
        root.addContent(NamedElement("option").attribute("name", fieldName).attribute("value", value))
    }
}

/** An element named [name], with no namespace. */
class NamedElement(name: String) : Element() {
    init {
        this.name = name
        namespace = Namespace.NO_NAMESPACE
    }

    /** Sets the attribute [name] to [value]; nothing when [value] is null. */
    fun attribute(name: String, value: String?): NamedElement = apply { if (value != null) setAttribute(ValueAttribute(name, value)) }

    private class ValueAttribute(name: String, value: String) : Attribute() {
        init {
            this.name = name
            this.value = value
            namespace = Namespace.NO_NAMESPACE
        }
    }
}
