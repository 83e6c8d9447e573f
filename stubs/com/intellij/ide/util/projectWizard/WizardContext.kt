// Stand-in for the IntelliJ platform's WizardContext (what the New Project wizard is creating; the host is not
// available here).
package com.intellij.ide.util.projectWizard

class WizardContext(var projectName: String, var projectFileDirectory: String)
