package com.dratavia.kidreading.basic.utils

import java.math.BigDecimal

object DecimalUtils {

    /**
     * 保留三位小数
     * @param dividend 被除数
     * @param divisor  除数
     */
    @JvmStatic
    fun divide2(dividend: Double, divisor: Double): Double {
        // Both steps truncate to three places, e.g. 2.0 / 3.0 gives 0.666; a zero divisor throws
        // ArithmeticException. valueOf keeps 0.7 as 0.7, not its binary approximation.
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 3, BigDecimal.ROUND_DOWN)
            .setScale(3, BigDecimal.ROUND_DOWN)
            .toDouble()
    }
}
