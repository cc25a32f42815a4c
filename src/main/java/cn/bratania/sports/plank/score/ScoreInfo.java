/*
 * One day's scores, that day's timestamp and a sum value.
 */
package cn.bratania.sports.plank.score;

import java.util.ArrayList;
import java.util.List;

public class ScoreInfo {

    public List<Long> scores = new ArrayList<>();
    public long date;
    public long sum;

}
