// Stand-in for the IntelliJ platform's TextAttributesKey (the host is not available here); it replaces the core's
// trimmed class, which lacks fallback keys. Keys are unique per external name; a key without attributes of its own
// shows those of its fallback key.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class TextAttributesKey implements Comparable<TextAttributesKey> {
    private static final ConcurrentMap<String, TextAttributesKey> KEYS = new ConcurrentHashMap<>();

    public static final TextAttributesKey[] EMPTY_ARRAY = new TextAttributesKey[0];
    static final TextAttributesKey DUMMY_DEPRECATED_ATTRIBUTES = createTextAttributesKey("__deprecated_text_attributes__");

    private final String externalName;
    private volatile TextAttributesKey fallbackAttributeKey;
    private volatile TextAttributes defaultAttributes;

    private TextAttributesKey(String externalName) {
        this.externalName = externalName;
    }

    public static TextAttributesKey createTextAttributesKey(String externalName) {
        return KEYS.computeIfAbsent(externalName, TextAttributesKey::new);
    }

    public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributesKey fallbackAttributeKey) {
        TextAttributesKey key = createTextAttributesKey(externalName);
        for (TextAttributesKey k = fallbackAttributeKey; k != null; k = k.fallbackAttributeKey) {
            if (k == key) throw new IllegalArgumentException("Cyclic fallback for " + externalName);
        }
        key.fallbackAttributeKey = fallbackAttributeKey;
        return key;
    }

    public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributes defaultAttributes) {
        TextAttributesKey key = createTextAttributesKey(externalName);
        key.defaultAttributes = defaultAttributes;
        return key;
    }

    public String getExternalName() {
        return externalName;
    }

    public TextAttributesKey getFallbackAttributeKey() {
        return fallbackAttributeKey;
    }

    /** The key's own default attributes, else those of the nearest fallback key that has some. */
    public TextAttributes getDefaultAttributes() {
        for (TextAttributesKey k = this; k != null; k = k.fallbackAttributeKey) {
            if (k.defaultAttributes != null) return k.defaultAttributes;
        }
        return null;
    }

    @Override
    public int compareTo(TextAttributesKey other) {
        return externalName.compareTo(other.externalName);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TextAttributesKey && externalName.equals(((TextAttributesKey) other).externalName);
    }

    @Override
    public int hashCode() {
        return externalName.hashCode();
    }

    @Override
    public String toString() {
        return externalName;
    }
}
