/*
 * Builds share text by filling a random template with the score as rendered by
 * DateUtil.longToTimeString, such as "1分30秒".
 */
package cn.bratania.sports.plank.utils;

import java.util.Random;

public class ShareTipHelper {

    private static String[] tips = new String[] { "轻松挑战Plank%1$s,快来围观！", "坚持Plank%1$s,我是运动小达人！",
            "坚持Plank%1$s，感觉每个细胞都荡漾了呢~~~你也来试一下！", "爱生活，爱挑战，我坚持平板支撑%1$s，你服不服？", "坚持Plank%1$s，超越自己，噢噢噢噢噢~~" };

    public static String getShareTip(long score) {
        Random random = new Random();
        String tip = String.format(tips[random.nextInt(tips.length)],
                DateUtil.longToTimeString(score));
        // The filled text has no format specifiers left, so this second pass returns it unchanged.
        return String.format(tip, score);
    }
}
