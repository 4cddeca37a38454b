/*
 * Declares ColumnType as a sealed base class with no members.
 */
package com.eltenix.analytics.internal.storage.sqlite

sealed class ColumnType
