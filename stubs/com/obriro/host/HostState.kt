// Stand-in for the IDE's state storage (the host is not available here): writes and reads a
// component's state object as XML, field by field, honouring the xmlb annotations the plug-in uses
// (@Attribute, @XCollection element names); other fields become <option name value/> or nested beans.
package com.obriro.host

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.XCollection
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import org.w3c.dom.Document
import org.w3c.dom.Element

internal object HostState {
    /**
     * Every non-static, non-transient field is stored, private ones included, and it is reached by
     * reflection, whereas the platform's serializer works through public fields and getter and
     * setter pairs.
     */
    private fun fields(type: Class<*>): List<Field> =
        generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }
            .toList()

    fun write(document: Document, tag: String, bean: Any): Element {
        val element = document.createElement(tag)
        for (field in fields(bean.javaClass)) {
            val value = field.get(bean) ?: continue
            val attribute = field.getAnnotation(Attribute::class.java)
            when {
                attribute != null -> element.setAttribute(attribute.value.ifEmpty { field.name }, value.toString())
                value is Collection<*> -> {
                    val itemTag = field.getAnnotation(XCollection::class.java)?.elementName?.ifEmpty { null } ?: "item"
                    // Without @XCollection, the items go straight under the option element as item
                    // elements, unlike the platform's serializer, which wraps them in a list
                    // element and writes plain items as option elements with a value.
                    val holder = if (field.isAnnotationPresent(XCollection::class.java)) element else
                        document.createElement("option").also { it.setAttribute("name", field.name); element.appendChild(it) }
                    value.filterNotNull().forEach { item ->
                        holder.appendChild(if (isPlain(item.javaClass)) document.createElement(itemTag).also { it.setAttribute("value", item.toString()) } else write(document, itemTag, item))
                    }
                }
                isPlain(value.javaClass) -> element.appendChild(document.createElement("option").also {
                    it.setAttribute("name", field.name)
                    it.setAttribute("value", value.toString())
                })
                else -> element.appendChild(write(document, "option", value).also { it.setAttribute("name", field.name) })
            }
        }
        return element
    }

    fun <T> read(element: Element, type: Class<T>): T {
        val constructor = type.getDeclaredConstructor().also { it.isAccessible = true }
        val bean = constructor.newInstance()
        val children = (0 until element.childNodes.length).mapNotNull { element.childNodes.item(it) as? Element }
        for (field in fields(type)) {
            val attribute = field.getAnnotation(Attribute::class.java)
            val collection = field.getAnnotation(XCollection::class.java)
            val option = children.firstOrNull { it.tagName == "option" && it.getAttribute("name") == field.name }
            val value: Any? = when {
                attribute != null -> element.getAttributeNode(attribute.value.ifEmpty { field.name })?.value?.let { plain(it, field.type) }
                Collection::class.java.isAssignableFrom(field.type) -> {
                    val itemType = (field.genericType as? ParameterizedType)?.actualTypeArguments?.firstOrNull()?.let { if (it is ParameterizedType) it.rawType else it } as? Class<*> ?: String::class.java
                    val itemTag = collection?.elementName?.ifEmpty { null } ?: "item"
                    val items = if (collection != null) children else option?.let { o -> (0 until o.childNodes.length).mapNotNull { o.childNodes.item(it) as? Element } }
                    items?.filter { it.tagName == itemTag }?.map { if (isPlain(itemType)) plain(it.getAttribute("value"), itemType) else read(it, itemType) }
                        ?.let { if (Set::class.java.isAssignableFrom(field.type)) it.toMutableSet() else it.toMutableList() }
                }
                option == null -> null
                isPlain(field.type) -> plain(option.getAttribute("value"), field.type)
                else -> read(option, field.type)
            }
            if (value != null) field.set(bean, value)
        }
        return bean
    }

    private fun isPlain(type: Class<*>) = type.isPrimitive || type.isEnum || type == String::class.java ||
        Number::class.java.isAssignableFrom(type) || type == java.lang.Boolean::class.java

    @Suppress("UNCHECKED_CAST")
    private fun plain(text: String, type: Class<*>): Any = when (type) {
        Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> text.toBoolean()
        Int::class.javaPrimitiveType, Integer::class.java -> text.toInt()
        Long::class.javaPrimitiveType, java.lang.Long::class.java -> text.toLong()
        else -> if (type.isEnum) java.lang.Enum.valueOf(type as Class<out Enum<*>>, text) else text
    }
}
