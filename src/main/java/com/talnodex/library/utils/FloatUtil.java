package com.talnodex.library.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 统一位数
 */

public class FloatUtil {
    /**
     * 格式化float型
     *
     * @param ft float
     * @param scale 位数
     * @return float
     */
    public static float getFloat(float ft, int scale) {
        // Rounds the decimal text of the float, so 2.675f gives 2.68 at scale 2, not the 2.67 of
        // its exact binary value.
        return new BigDecimal(Float.toString(ft)).setScale(scale, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    /**
     *
     * @param value float
     * @param scale 位数
     * @return float
     */
    public static float getFloat(String value, int scale) {
        float ft = 0;
        // Null or blank text gives 0; non-numeric text throws NumberFormatException from
        // Float.valueOf.
        if (null != value && value.trim().length() > 0) {
            ft = getFloat(Float.valueOf(value).floatValue(), scale);
        }
        return ft;
    }

    /**
     * 格式化double
     * @param ft double
     * @param scale 位数
     * @return double
     */
    public static double getDouble(double ft, int scale) {
        // Rounds the decimal text of the double, as the float version does: 1.005 at scale 2 gives
        // 1.01.
        return BigDecimal.valueOf(ft).setScale(scale, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * @param value double
     * @param scale 位数
     * @return double
     */
    public static double getDouble(String value, int scale) {
        double ft = 0;
        // Null or blank text gives 0; non-numeric text throws NumberFormatException.
        if (null != value && value.trim().length() > 0) {
            ft = getDouble(Double.valueOf(value).doubleValue(), scale);
        }
        return ft;
    }

    /**
     * 按格式格式化数值
     *
     * @param vl 数值字符串
     * @param ft DecimalFormat格式
     * @return 格式化结果,空输入返回""
     */
    public static String getDecimal(String vl, String ft) {
        String result = "";
        if (null == vl || vl.trim().length() == 0) {
            return result;
        }
        DecimalFormat df = new DecimalFormat(ft);
        // Non-numeric input throws NumberFormatException; only blank input is mapped to "".
        Double dl = Double.valueOf(vl);

        result = df.format(dl);
        return result;
    }

    /**
     * Manual check: prints "0.1" and "10.3" with the "0.0" pattern.
     */
    public static void main(String[] arg) {
        float f = 0.1f;
        System.out.println(FloatUtil.getDecimal("" + f, "0.0"));
        f = 10.3f;
        System.out.println(FloatUtil.getDecimal("" + f, "0.0"));
    }
}
