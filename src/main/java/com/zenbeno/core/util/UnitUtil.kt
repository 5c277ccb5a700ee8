/*
 * Converts and formats weight, height and distance values, treating unit 0 as metric and any other
 * value as imperial. When no unit is passed, it defaults to SharedPreferencesUtils.getAreaUnit(),
 * so SharedPreferencesUtils.init must already have run. The formatted strings use the default
 * locale, so the decimal separator may be a comma.
 */
package com.zenbeno.core.util

object UnitUtil {
    fun pushWeight(rawWeight: Float, unit: Int = SharedPreferencesUtils.getAreaUnit()): String {
        // For example, pushWeight(110f, 1) computes 110 / 2.2046 ≈ 49.896 and returns "49.9".
        return if (unit == 0) "%.1f".format(rawWeight) else "%.1f".format(rawWeight / 2.2046)
    }

    fun pullWeight(rawWeight: Float, unit: Int = SharedPreferencesUtils.getAreaUnit()): String {
        return if (unit == 0) "%.1f".format(rawWeight) else "%.1f".format(rawWeight * 2.2046)
    }

    fun weightString(rawWeight: Float, unit: Int = SharedPreferencesUtils.getAreaUnit()): String {
        return "${pullWeight(rawWeight, unit)}${if (unit == 0) "kg" else "lb"}"
    }

    fun pullHeight(rawHeight: Float, unit: Int = SharedPreferencesUtils.getAreaUnit()): String {
        return if (unit == 0) "%.1f".format(rawHeight) else "%.1f".format(rawHeight * 0.0328)
    }

    fun heightString(rawHeight: Float, unit: Int = SharedPreferencesUtils.getAreaUnit()): String {
        return "${pullHeight(rawHeight, unit)}${if (unit == 0) "cm" else "ft"}"
    }

    fun pushHeight(rawHeight: Float, unit: Int = SharedPreferencesUtils.getAreaUnit()): String {
        // For example, pushHeight(60f, 1) computes (60 / 10) × 30.48 = 182.88 and returns "182.9".
        return if (unit == 0) "%.1f".format(rawHeight) else "%.1f".format((rawHeight / 10f) * 30.48)
    }

    fun pullDistance(rawDistance: Int, unit: Int = SharedPreferencesUtils.getAreaUnit()): Int {
        // toInt truncates toward zero, so pullDistance(1000, 1) computes 621.4 and returns 621.
        return if (unit == 0) rawDistance else (rawDistance * 0.6214).toInt()
    }
}
