package com.zenbeno.bracelet.util

object HealthUnit {

    /**
     * 根据用户所设置的单位，获取对应单位的距离
     * @param rawDistance 为米 （m）
     */
    fun miToKm(rawDistance: Int, unit: Int = HealthSP.getUserUnit()): String {
        // Only 0 takes the metric branch. Output uses the default locale with two decimals, e.g.
        // 1234 m gives "1.23".
        return if (unit == 0) {
            // 公制单位 公里 km
            String.format("%.2f", rawDistance.toFloat()/1000)
        } else {
            // 英制单位 英里 mi
            String.format("%.2f", rawDistance.toFloat()/1000 / 1.609344)
        }
    }
}
