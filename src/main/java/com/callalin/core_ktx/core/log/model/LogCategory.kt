/*
 * Each enum here uses its constant name as categoryName, so ToyLog writes e.g. "[IN_APP_ACCOUNT]
 * message". DefaultCategory.NONE alone is written without a prefix.
 */
package com.callalin.core_ktx.core.log.model

/**
 * A log category: its name is written in front of the message.
 */
interface LogCategory {
    val categoryName: String
}

enum class DefaultCategory : LogCategory {
    COMMON, NONE;

    /**
     * Renaming a constant changes the log text.
     */
    override val categoryName: String get() = name
}

enum class Authentication : LogCategory {
    AUTHENTICATION, IN_APP_ACCOUNT;

    override val categoryName: String get() = name
}

enum class Operate : LogCategory {
    BASE_PLATE;

    override val categoryName: String get() = name
}

enum class Promotion : LogCategory {
    EventBuilder;

    override val categoryName: String get() = name
}

enum class Store : LogCategory {
    RESTORE, VENDOR;

    override val categoryName: String get() = name
}
