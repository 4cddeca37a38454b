package com.eltenix.analytics.external.analytics

enum class DTDAccrualType(val value: Long) { Earned(0L), Bought(1L) }

/**
 * The type a currency-accrual resource is stored with: 1 for bought, 0 for earned.
 */
internal fun getAccrualType(value: Long): Int = if (value == DTDAccrualType.Bought.value) 1 else 0
