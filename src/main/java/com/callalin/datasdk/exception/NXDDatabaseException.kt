/*
 * Signals a data SDK database failure; its message may be null.
 */
package com.callalin.datasdk.exception

class NXDDatabaseException(message: String?) : Exception(message)
