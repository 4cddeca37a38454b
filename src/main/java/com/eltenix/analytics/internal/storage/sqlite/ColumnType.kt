package com.eltenix.analytics.internal.storage.sqlite

/**
 * Sealed, so every subtype must be declared in this same package and module.
 */
internal sealed class ColumnType
