// Stand-in for the IntelliJ platform's SearchableConfigurable (a settings page with an id; the host is not available here).
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
    String getId();
}
