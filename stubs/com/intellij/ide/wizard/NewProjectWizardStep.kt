// Stand-in for the IntelliJ platform's New Project wizard steps (NewProjectWizardStep, AbstractNewProjectWizardStep,
// NewProjectWizardChainStep; the host is not available here). A step adds its rows to the wizard's panel and, when
// the project has been made, sets it up.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.observation.ActivityKey
import com.intellij.ui.dsl.builder.Panel

interface NewProjectWizardStep {
    val context: WizardContext
    val propertyGraph: PropertyGraph

    fun setupUI(builder: Panel) {
    }

    fun setupProject(project: Project) {
    }
}

abstract class AbstractNewProjectWizardStep(parentStep: NewProjectWizardStep) : NewProjectWizardStep {
    override val context: WizardContext = parentStep.context
    override val propertyGraph: PropertyGraph = parentStep.propertyGraph
}

/** The first step of a wizard: the context and the property graph every following step shares. */
class RootNewProjectWizardStep(override val context: WizardContext) : NewProjectWizardStep {
    override val propertyGraph: PropertyGraph = PropertyGraph()
}

/** Steps run one after another: UI in order, then setupProject in order. */
class NewProjectWizardChainStep<S : NewProjectWizardStep> private constructor(
    private val steps: List<NewProjectWizardStep>,
    val step: S,
) : AbstractNewProjectWizardStep(steps.first()) {

    fun <N : NewProjectWizardStep> nextStep(create: (S) -> N): NewProjectWizardChainStep<N> {
        val next = create(step)
        return NewProjectWizardChainStep(steps + next, next)
    }

    override fun setupUI(builder: Panel) = steps.forEach { it.setupUI(builder) }

    override fun setupProject(project: Project) = steps.forEach { it.setupProject(project) }

    companion object {
        fun <S : NewProjectWizardStep, N : NewProjectWizardStep> S.nextStep(create: (S) -> N): NewProjectWizardChainStep<N> =
            NewProjectWizardChainStep(listOf<NewProjectWizardStep>(this), this).nextStep(create)
    }
}

/** The activity of setting up a project the wizard made. */
object NewProjectWizardActivityKey : ActivityKey {
    override val presentableName: String = "New Project wizard"
}
