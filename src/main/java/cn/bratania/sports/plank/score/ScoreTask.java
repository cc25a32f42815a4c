/*
 * Builds a day-by-day series of scores covering about the last month off the UI thread and
 * delivers it to a listener. The style passed to the constructor picks the series: the per-day
 * maximum when it equals ScoreFragment.STYLE_MAX, per-day totals otherwise. Both paths read day
 * entries from DataHelper and track the largest day value in mMaxScore. They then pass through
 * getScoreList, which fills days that have no records with zero entries. onPostExecute hands the
 * list and the peak value to the OnScoreListener on the UI thread.
 */
package cn.bratania.sports.plank.score;

import android.os.AsyncTask;

import cn.bratania.sports.plank.fragment.ScoreFragment;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.utils.DateUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScoreTask extends AsyncTask<Integer, Integer, Integer> {

    /**
     * Used to step between day timestamps; the padding assumes stored dates sit exactly whole days
     * apart.
     */
    private static final long MILLISECONDS_DAY = 86400000L;

    private OnScoreListener mListener;
    /**
     * Largest day value seen while building the list; starts at 0 and is set to 100 when there are
     * no entries at all.
     */
    private long mMaxScore;
    private List<ScoreInfo> mMaxScoreInfos;
    private int style = 1;

    public ScoreTask(int style ,OnScoreListener l) {
        mListener = l;
        mMaxScoreInfos = new LinkedList<>();
        this.style = style;
    }

    protected Integer doInBackground(Integer... params) {

        if (style == ScoreFragment.STYLE_MAX){
            mMaxScoreInfos.addAll(getPerMaxScores());
        }else{
            mMaxScoreInfos.addAll(getTotalScores());
        }


        return 0;
    }

    protected void onPostExecute(Integer result) {
        if (mListener != null)
            mListener.onResult(mMaxScoreInfos, mMaxScore);
    }

    /**
     * Groups records into one ScoreInfo per date by comparing each record's date with the current
     * group, so it relies on get30AllScore returning records with equal dates next to each other.
     * Example: dates D, D, D+1 with scores 30, 40, 50 give {D, [30,40], sum 70} and {D+1, [50],
     * sum 50}, leaving mMaxScore at 70.
     */
    private List<ScoreInfo> getTotalScores() {
        List<ScoreInfo> scores = new ArrayList<>();
        List<RecordInfo> records = DataHelper.get30AllScore();
        ScoreInfo preScore = null;
        long preDayScore = 0;
        for (RecordInfo recordInfo : records) {

            if (preScore == null || preScore.date != recordInfo.getDate()) {
                if (preScore != null) {
                    preScore.sum = preDayScore;
                    scores.add(preScore);

                    if (preDayScore > mMaxScore)
                        mMaxScore = preDayScore;

                    preDayScore = 0;
                }

                preScore = new ScoreInfo();
                preScore.date = recordInfo.getDate();
            }

            preScore.scores.add(recordInfo.getScore());
            preDayScore += recordInfo.getScore();
        }

        // The loop closes a group only when the date changes, so the last group is closed here.
        // With no records, preScore stays null and nothing is added.
        if (preScore != null) {
            preScore.sum = preDayScore;
            scores.add(preScore);

            if (preDayScore > mMaxScore)
                mMaxScore = preDayScore;
        }

        return getScoreList(scores);
    }

    // Pads the list with zero-score days so every day up to today is present
    private List<ScoreInfo> getScoreList(List<ScoreInfo> scores) {

        List<ScoreInfo> scores_result = new ArrayList<>();
        long monthAgo=DateUtil.getMonthAgo().getTime();
        // With no entries, 30 zero days starting at monthAgo are produced and the peak is forced
        // to 100 instead of staying 0.
        if (scores == null || scores.size() == 0) {
            for (int i = 0; i < 30; i++) {
                ScoreInfo scoreInfo = new ScoreInfo();
                scoreInfo.date = monthAgo+i*MILLISECONDS_DAY;
                scoreInfo.sum=0;
                scores_result.add(scoreInfo);
            }
            mMaxScore=100;
        } else {
         // lastDay starts one day before monthAgo, so a first entry dated exactly monthAgo needs
         // no filler.
         long lastDay=monthAgo-MILLISECONDS_DAY;
            for(int i=0;i<scores.size();i++){
                if (lastDay+MILLISECONDS_DAY!=scores.get(i).date){
                    // dayGap counts whole days since the previous date, and dayGap-1 fillers cover
                    // the days strictly between. Example: lastDay at monthAgo minus one day and an
                    // entry at monthAgo plus 3 days give dayGap 4, which adds fillers for
                    // monthAgo, +1 and +2. An entry not later than lastDay gives dayGap of 1 or
                    // less, so no filler is added.
                    long dayGap=(scores.get(i).date-lastDay)/MILLISECONDS_DAY;
                    for (int j=0;j<dayGap-1;j++){
                        // Fillers carry an empty scores list and a sum of 0.
                        ScoreInfo scoreInfo = new ScoreInfo();
                        scoreInfo.date=lastDay+(j+1)*MILLISECONDS_DAY;
                        scoreInfo.sum=0;
                        scores_result.add(scoreInfo);
                    }
                }
                scores_result.add(scores.get(i));
                 lastDay=scores.get(i).date;
                if (i==scores.size()-1){
                    // After the last entry, fillers run up to and including today: a last entry
                    // two days before DateUtil.getCurDate() gives dayGap 2 and two zero days.
                    if (scores.get(i).date!=DateUtil.getCurDate()){
                        long dayGap=(DateUtil.getCurDate()-scores.get(i).date)/MILLISECONDS_DAY;
                            for (int j=0;j<dayGap;j++){
                                ScoreInfo scoreInfo = new ScoreInfo();
                                scoreInfo.date=lastDay+(j+1)*MILLISECONDS_DAY;
                                scoreInfo.sum=0;
                                scores_result.add(scoreInfo);
                            }
                    }
                }
            }

        }
        return scores_result;
    }

    /**
     * Makes one ScoreInfo per record returned for the window starting at monthAgo, with that
     * record's score as both its only value and its sum; the largest sum becomes mMaxScore.
     */
    private List<ScoreInfo> getPerMaxScores() {

        long monthAgo=DateUtil.getMonthAgo().getTime();

        List<ScoreInfo> scores = new ArrayList<>();
        List<RecordInfo> records = DataHelper.get30MaxScore(monthAgo);
        for (RecordInfo recordInfo : records) {
            ScoreInfo scoreInfo = new ScoreInfo();
            scoreInfo.date = recordInfo.getDate();
            scoreInfo.scores.add(recordInfo.getScore());
            scoreInfo.sum = recordInfo.getScore();
            scores.add(scoreInfo);

            if (scoreInfo.sum > mMaxScore)
                mMaxScore = scoreInfo.sum;
        }

        return getScoreList(scores);
    }

    /**
     * Receives the padded day list and the peak day value on the UI thread.
     */
    public interface OnScoreListener {
        void onResult(List<ScoreInfo> scores, long maxScore);
    }

}
