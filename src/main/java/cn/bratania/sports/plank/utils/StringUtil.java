/*
 * String helpers: an emptiness test that treats null like "", and a generator of random decimal
 * digit strings.
 */
package cn.bratania.sports.plank.utils;

import java.util.Random;

public class StringUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * n 位随机数字
     */
    public static String getRandom(int n) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        // n <= 0 gives "". Leading zeros are kept, so a positive n always yields exactly n
        // characters.
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
