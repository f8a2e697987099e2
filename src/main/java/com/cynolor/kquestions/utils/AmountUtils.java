package com.cynolor.kquestions.utils;

import java.math.BigDecimal;

public class AmountUtils {

    /**
     * Fen to yuan with two decimals, e.g. 1990 gives "19.90".
     */
    public static String changeF2Y(Long amount) {
        // Scale 2 divides by 100 exactly, and a negative amount keeps its sign. A null amount
        // throws on unboxing.
        return BigDecimal.valueOf(amount, 2).toPlainString();
    }
}
