/*
 * Lists the problems found for a module's settings entry: an unvalidated import path, an invalid
 * import path or a missing module.
 */
package com.obriro.django.settings

enum class DjangoModuleSettingsStatus {
    IMPORT_PATH_UNVALIDATED,
    INVALID_IMPORT_PATH,
    MISSING_MODULE,
}
