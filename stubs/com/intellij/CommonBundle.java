// Stand-in for the IntelliJ platform's CommonBundle (common button texts; the host is not available here).
package com.intellij;

public final class CommonBundle {
    private CommonBundle() {
    }

    public static String getContinueButtonText() {
        return "Continue";
    }
}
