/*
 * Builds a keys-only file index over Python files that records string literal values, so a file
 * can be found from a string it contains. The indexer walks every PyStringLiteralExpression in the
 * file's PSI and passes each non-interpolated literal's value to lookupKeys. The resulting keys go
 * into one ordered set, so repeats across literals are stored once.
 */
package com.obriro.django.template.index

import com.obriro.django.template.resolve.DjangoTemplateResolver
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.ScalarIndexExtension
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.psi.PyStringLiteralExpression

class DjangoPythonStringLiteralIndex : ScalarIndexExtension<String>() {
    override fun getName(): ID<String, Void> = NAME

    override fun getIndexer(): DataIndexer<String, Void, FileContent> =
        DataIndexer { input ->
            val keys = linkedSetOf<String>()
            val psiFile = input.psiFile
            PsiTreeUtil.findChildrenOfType(psiFile, PyStringLiteralExpression::class.java).forEach { literal ->
                ProgressManager.checkCanceled()
                // An interpolated literal's text is not a fixed value, so it yields no key.
                if (!literal.isInterpolated) {
                    keys += lookupKeys(literal.stringValue)
                }
            }
            // A scalar index stores only keys, so each one maps to null.
            keys.associateWith { null as Void? }
        }

    override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE

    override fun getInputFilter(): FileBasedIndex.InputFilter =
        FileBasedIndex.InputFilter { file ->
            file.fileType == PythonFileType.INSTANCE
        }

    override fun dependsOnFileContent(): Boolean = true

    /**
     * The platform rebuilds stored data when this number changes, so raise it whenever the key
     * rules change.
     */
    override fun getVersion(): Int = 3

    companion object {
        val NAME: ID<String, Void> = ID.create("obriro.django.python.string.literal")

        private const val MAX_INDEXED_LENGTH = 512

        // Keys: the raw literal, the part before any '#', and that part as a normalized template path.
        internal fun lookupKeys(value: String): Set<String> {
            // Empty, multi-line or over-long (more than 512 characters) values produce no keys at
            // all.
            if (value.isEmpty() || value.contains('\n') || value.length > MAX_INDEXED_LENGTH) {
                return emptySet()
            }
            val withoutFragment = value.substringBefore('#')
            // setOfNotNull drops a null result from normalizePath and merges equal keys:
            // "a.html#top" yields "a.html#top", "a.html" and the normalized form of "a.html",
            // while "a.html" yields at most two distinct keys.
            return setOfNotNull(
                value,
                withoutFragment,
                DjangoTemplateResolver.normalizePath("", withoutFragment),
            )
        }
    }
}
