package com.callalin.core_ktx.core.utils

/**
 * Marks an SDK class or member that the public API documentation leaves out.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ExcludeFromDocs
