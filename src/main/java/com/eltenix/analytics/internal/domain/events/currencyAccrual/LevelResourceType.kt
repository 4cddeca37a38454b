package com.eltenix.analytics.internal.domain.events.currencyAccrual

/**
 * How a level resource was come by; value is what the levelResource table stores in "type".
 */
enum class LevelResourceType(val value: Int) {
    Earned(0), Bought(1), Spent(2);

    companion object {
        /**
         * The entry stored under this value, e.g. an accrual type's 0 gives Earned and 1 gives Bought.
         */
        fun fromLong(value: Long): LevelResourceType = entries.first { it.value.toLong() == value }
    }
}
