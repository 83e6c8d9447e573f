// Stand-in for the IntelliJ platform's facet validators manager (the host is not available here).
// The plug-in registers no validators, so the contract is empty.
package com.intellij.facet.ui;

/**
 * The platform interface declares registerValidator and validate; this one declares nothing.
 */
public interface FacetValidatorsManager {
}
