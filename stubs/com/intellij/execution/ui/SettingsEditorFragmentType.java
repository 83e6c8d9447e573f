// Stand-in for the IntelliJ platform's SettingsEditorFragmentType (where a fragment sits in a run configuration
// editor; the host is not available here).
package com.intellij.execution.ui;

public enum SettingsEditorFragmentType {
    HEADER, BEFORE_RUN, EDITOR, COMMAND_LINE, TAG
}
