/*
 * Looks up localized UI strings in the messages.DjangoBundle resource bundle. message formats the
 * text for a key with the given parameters through one shared DynamicBundle.
 */
package com.obriro.django.elements.facet;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class DjangoDBBundle {

    @NonNls
    public static final String BUNDLE = "messages.DjangoBundle";
    public static final DynamicBundle INSTANCE = new DynamicBundle(DjangoDBBundle.class, DjangoDBBundle.BUNDLE);

    private DjangoDBBundle() {
    }

    @NonNls
    public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
        return INSTANCE.getMessage(key, params);
    }
}
