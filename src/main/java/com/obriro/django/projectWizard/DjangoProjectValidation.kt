/*
 * Checks a proposed Django package name and the target directory before a project is created.
 * packageNameError returns a localized message, or null when the name is acceptable.
 * checkDestination calls it first and throws on a bad name. It then throws on the first generated
 * entry that already exists.
 */
package com.obriro.django.projectWizard

import com.obriro.django.DjangoBundle
import com.obriro.django.settings.DjangoPythonImportPath
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path

internal object DjangoProjectValidation {

    private val keywords = setOf(
        "False", "None", "True", "and", "as", "assert", "async", "await", "break", "class",
        "continue", "def", "del", "elif", "else", "except", "finally", "for", "from", "global",
        "if", "import", "in", "is", "lambda", "nonlocal", "not", "or", "pass", "raise", "return",
        "try", "while", "with", "yield",
    )

    /**
     * The invalid branch is checked first, so a name that fails both checks reports only the
     * invalid message. A name such as "mysite" yields null.
     */
    fun packageNameError(name: String): String? = when {
        '.' in name || !DjangoPythonImportPath.isValid(name) || name in keywords ->
            DjangoBundle.message("django.wizard.error.package.invalid")
        name in setOf("django", "manage", "__pycache__") ->
            DjangoBundle.message("django.wizard.error.package.reserved", name)
        else -> null
    }

    fun checkDestination(directory: Path, packageName: String) {
        packageNameError(packageName)?.let { throw DjangoProjectCreationException(it) }
        // For package "mysite" it checks manage.py, mysite and mysite.py, and the exception names
        // the first one that exists.
        listOf("manage.py", packageName, "$packageName.py").forEach { name ->
            val path = directory.resolve(name)
            // With NOFOLLOW_LINKS a dangling symlink still counts as existing, so it blocks
            // creation too.
            if (Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
                throw DjangoProjectCreationException(
                    DjangoBundle.message("django.wizard.error.conflict", name),
                )
            }
        }
    }
}
