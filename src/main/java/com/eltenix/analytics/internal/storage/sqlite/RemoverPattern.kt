package com.eltenix.analytics.internal.storage.sqlite

/**
 * The operator and placeholder that parseWhereParameter appends after a column name.
 */
enum class RemoverPattern(val value: String) {
    Equal(" = ?"),
    NotEqual(" != ?"),
    Less(" < ?"),
    LessOrEqual(" <= ?"),
    More(" > ?"),
    MoreOrEqual(" >= ?")
}
