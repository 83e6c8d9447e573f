// Stand-in for the IntelliJ platform's key-only file-based index extension (the host is not available here).
package com.intellij.util.indexing

import com.intellij.util.io.KeyDescriptor

abstract class ScalarIndexExtension<K> {
    abstract fun getName(): ID<K, Void>

    abstract fun getIndexer(): DataIndexer<K, Void, FileContent>

    abstract fun getKeyDescriptor(): KeyDescriptor<K>

    abstract fun getInputFilter(): FileBasedIndex.InputFilter

    abstract fun dependsOnFileContent(): Boolean

    abstract fun getVersion(): Int
}
