/*
 * Keeps plank records in a local SQLite database through xUtils DbUtils and answers the score
 * queries used for history and statistics. Each record carries a status (uploaded or not) and an
 * action (upload or delete), which together form an outbox. New records are saved as pending
 * uploads and start AyncDataService. Removing an uploaded record only flags it as a pending
 * delete. getNotUploadOneRecord and setSuccessStatus let a caller walk the pending rows and settle
 * each one. Every read query leaves out rows flagged ACTION_DELETE, so soft-deleted runs vanish
 * from scores at once. Database errors are swallowed, leaving null, 0 or empty results.
 */
package cn.bratania.sports.plank.score;

import android.util.Log;

import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.service.AyncDataService;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.StringUtil;
import cn.bratania.sports.plank.utils.UIEvent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 处理数据的工具类
 */
public class DataHelper {

    /**
     * The constant ACTION_UPLOAD.
     */
    public static final int ACTION_UPLOAD = 1;
    /**
     * The constant ACTION_DELETE.
     */
    public static final int ACTION_DELETE = 2;
    /**
     * The constant STATUS_YES.
     */
    public static final int STATUS_YES = 1;
    /**
     * The constant STATUS_NO.
     */
    public static final int STATUS_NO = 0;

    /**
     * Name of the database file; the constructor opens it at schema version 3.
     */
    private static final String DB_NAME = "db_data";


    /**
     * Used only by getInstance. The constructor stores the DbUtils in the static db, and the
     * DataHelper object itself is discarded.
     */
    private DataHelper() {
        // The upgrade runs the same ALTER TABLE whatever the old version is. If sid already
        // exists, the DbException is printed and the upgrade carries on.
        db = DbUtils.create(MainApplication.getInstance(), DB_NAME, 3, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                try {
                    //新增一个字段
                    dbUtils.execNonQuery("ALTER TABLE tab_record ADD COLUMN sid Integer default 0");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        // Lets DbUtils wrap multi-row writes such as saveAll in a transaction.
        db.configAllowTransaction(true);
        db.configDebug(true);
    }

    private static DbUtils db;

    /**
     * The first call builds the database through the constructor; later calls return the same
     * DbUtils.
     */
    private static DbUtils getInstance() {
        if (db == null) {
            new DataHelper();
        }
        return db;
    }


    /**
     * Save all records boolean.
     *
     * @param records the record list
     * @return the boolean
     */
    public static boolean saveAllRecords(List<RecordInfo> records) {
        boolean isOk = true;
        DbUtils utils = getInstance();

        for (RecordInfo recordInfo : records) {
            LogUtils.d(recordInfo.toString());
        }

        try {
            // On a DbException nothing is reported to the UI and false is returned. Event 3 is
            // raised only after a successful save.
            utils.saveAll(records);
        } catch (DbException e) {
            LogUtils.e("saveRecord错误", e);
            isOk = false;
        }

        if (isOk) {
            UIEvent.getInstance().notifications(3);
        }
        return isOk;
    }

    /**
     * Save record.
     *
     * @param score 新增一个记录
     */
    public static void saveRecord(long score) {
        RecordInfo info = new RecordInfo();
        long curTime = System.currentTimeMillis();
        // date holds DateUtil.getDate of the same instant, the day key that the per-day queries
        // match and group on. time keeps the exact millis used for ordering and for getSumScore.
        info.setDate(DateUtil.getDate(curTime));
        info.setTime(curTime);
        info.setStatus(STATUS_NO);//标记为未上传,需要后台进行上传
        info.setAction(ACTION_UPLOAD);
        info.setScore(score);
        // The boolean result is ignored, so a failed save is only logged.
        saveRecord(info);
    }

    /**
     * Save record boolean.
     *
     * @param recordInfo the record info
     * @return the boolean
     */
    public static boolean saveRecord(RecordInfo recordInfo) {
        boolean isOk = true;
        DbUtils utils = getInstance();
        try {
            // If save throws, the service start and the event are both skipped.
            utils.save(recordInfo);
            //开启后台服务,进行数据的上传操作
            AyncDataService.startService();
        } catch (DbException e) {
            LogUtils.e("saveRecord错误", e);
            isOk = false;
        }

        if (isOk) {
            UIEvent.getInstance().notifications(3);
        }
        return isOk;
    }


    /**
     * Gets max record info.
     *
     * @return the max record info
     */
    public static RecordInfo getMaxRecordInfo() {
        DbUtils db = getInstance();
        RecordInfo record = null;
        try {
            // orderBy("score", true) sorts descending, so findFirst gives the highest score. The
            // result is null when there are no live rows or the query fails.
            record = db.findFirst(Selector.from(RecordInfo.class)
                    .where("action", "<>", ACTION_DELETE)
                    .orderBy("score", true));
        } catch (DbException e) {
            LogUtils.w(e);
        }
        return record;
    }


    /**
     * Remove record.
     *
     * @param recordInfo the record info
     */
    public static void removeRecord(RecordInfo recordInfo) {
        DbUtils db = getInstance();
        try {
            // Rows with STATUS_NO are dropped at once. This includes rows already queued for
            // delete, so their server copy is never removed.
            if (recordInfo.getStatus() == DataHelper.STATUS_NO) {
                //如果当前状态为未上传,可以直接删除
                db.delete(recordInfo);
            } else {
                //修改为删除,供后台服务进行后续处理
                recordInfo.setStatus(DataHelper.STATUS_NO);
                // Status goes back to STATUS_NO together with the delete action, so the
                // pending-row query picks the row up again.
                recordInfo.setAction(ACTION_DELETE);
                db.saveOrUpdate(recordInfo);
                //开启后台服务,进行数据的上传操作
                AyncDataService.startService();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Event 4 is raised even when the database call failed.
        UIEvent.getInstance().notifications(4);
    }

    /**
     * Clear all.
     */
    public static void clearAll() {
        DbUtils db = getInstance();
        try {
            // Removes every row, pending ones included, with nothing queued for the server.
            db.deleteAll(RecordInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        UIEvent.getInstance().notifications(3);
    }

    /**
     * Clear all has load.
     */
    public static void clearAllHasLoad() {
        DbUtils db = getInstance();
        try {
            // Keeps only pending rows, both uploads and deletes. Errors are ignored and, unlike
            // clearAll, no UI event is raised.
            db.delete(RecordInfo.class,
                    WhereBuilder.b("status", "=", STATUS_YES));
        } catch (DbException e) {

        }
    }


    /**
     * Gets not upload one record.
     *
     * @param offset the offset
     * @return the not upload one record
     */
    public static RecordInfo getNotUploadOneRecord(int offset) {
        DbUtils db = getInstance();
        RecordInfo info = null;
        try {
            // offset lets a caller skip pending rows it cannot settle: 0 gives the first, 1 the
            // second. There is no orderBy, so the order is whatever SQLite returns.
            info = db.findFirst(
                    Selector.from(RecordInfo.class)
                            .where("status", "=", STATUS_NO)
                            .offset(offset)
            );
        } catch (DbException e) {

        }
        return info;
    }


    /**
     * Sets success status.
     *
     * @param info the info
     */
    public static void setSuccessStatus(RecordInfo info) {
        DbUtils db = getInstance();
        // Action values other than the two constants change nothing. If the write fails, the row
        // stays pending and will be returned again.
        switch (info.getAction()) {
            case ACTION_UPLOAD:
                //上传成功,设为已上传
                info.setStatus(STATUS_YES);
                try {
                    db.saveOrUpdate(info);
                } catch (DbException e) {
                }
                break;
            case ACTION_DELETE:
                //删除成功了
                try {
                    db.delete(info);
                } catch (DbException e) {
                }
                break;
        }
    }


    /**
     * Get max score long.
     *
     * @return 获取本地存储在手机内的最高分成绩
     */
    public static long getMaxScore() {
        RecordInfo recordInfo = getMaxRecordInfo();
        long max = 0;
        // With no live records the maximum is reported as 0.
        if (recordInfo != null) {
            max = recordInfo.getScore();
            LogUtils.d("获取最高分成绩 ：" + recordInfo.getScore());
        } else {
            LogUtils.d("获取最高分成绩 ：" + "0");
        }
        return max;
    }

    /**
     * Return 从<code>time</code>起每天的最高分成绩 list .
     *
     * @param time the time
     * @return the list
     */
    public static List<RecordInfo> get30MaxScore(long time) {
        DbUtils db = getInstance();
        List<RecordInfo> result = new LinkedList<RecordInfo>();
        try {
            // With max() as the only aggregate, SQLite fills the other columns from the row
            // holding the maximum. So each day yields its best run: scores 30 and 45 on one day
            // give a single entry with score 45 and that run's time. The time argument is compared
            // with the date column, so it should be a day key.
            List<DbModel> all = db.findDbModelAll(
                    new SqlInfo("SELECT max(score),* FROM tab_record where action <> ? and date >= ? " +
                            "GROUP BY date order by time;", ACTION_DELETE, time));
            for (DbModel dbModel : all) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.setDate(dbModel.getLong("date"));
                recordInfo.setScore(dbModel.getLong("score"));
                recordInfo.setTime(dbModel.getLong("time"));
                result.add(recordInfo);
            }

        } catch (DbException e) {

        }
        return result;
    }

    /**
     * Return 每天的最高分成绩 list .
     *
     * @return the list
     */
    public static List<RecordInfo> getAllMaxScore() {
        DbUtils db = getInstance();
        List<RecordInfo> result = new LinkedList<RecordInfo>();
        try {
            // Same per-day best as get30MaxScore, with no lower date bound.
            List<DbModel> all = db.findDbModelAll(new SqlInfo("SELECT max(score),* FROM tab_record " +
                    "where action <> ? GROUP BY date order by time;", ACTION_DELETE));
            for (DbModel dbModel : all) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.setDate(dbModel.getLong("date"));
                recordInfo.setScore(dbModel.getLong("score"));
                recordInfo.setTime(dbModel.getLong("time"));
                result.add(recordInfo);
            }
        } catch (DbException e) {

        }
        return result;
    }

    /**
     * Return 前三十天所包含的所有分数存储数列
     *
     * @return the 30 all score
     */
    public static List<RecordInfo> get30AllScore() {
        DbUtils db = getInstance();
        List<RecordInfo> result = null;
        try {
            // Covers rows whose date is on or after DateUtil.getMonthAgo, oldest first. A failed
            // query gives an empty list, not null.
            result = db.findAll(
                    Selector.from(RecordInfo.class)
                            .where("action", "<>", ACTION_DELETE)
                            .and("date", ">=", DateUtil.getMonthAgo().getTime())
                            .orderBy("time"));
        } catch (DbException e) {

        }
        if (result == null) result = new ArrayList<RecordInfo>();

        return result;
    }

    /**
     * Return 用户一天的所有分数记录
     *
     * @param time 时间,里面的时分秒会进行屏蔽
     * @return the one day score
     */
    public static List<RecordInfo> getOneDayScore(long time) {
        // Truncating to the day key lets the equality match the date column. Results are newest
        // first because orderBy time is descending.
        time = DateUtil.getDate(time);
        DbUtils db = getInstance();
        List<RecordInfo> result = new LinkedList<RecordInfo>();
        try {
            LogUtils.d("获取一天记录");
            List<RecordInfo> recordInfoList = db.findAll(
                    Selector.from(RecordInfo.class)
                            .where("date", "=", time)
                            .and("action", "<>", DataHelper.ACTION_DELETE)
                            .orderBy("time", true));
            if (recordInfoList != null) {
                result.addAll(recordInfoList);
            }
        } catch (DbException e) {

        }
        return result;
    }

    /**
     * Return 获取用户当天时间超过了<code>maxScore</code>次数
     *
     * @param time     日期
     * @param maxScore 最高分成绩
     * @return the int
     */
    public static int getDateMoreScore(long time, long maxScore) {
        time = DateUtil.getDate(time);
        DbUtils db = getInstance();
        int result = 0;
        // The values are joined straight into the SQL. Scores 30, 60 and 90 with maxScore 60 count
        // as 2, since the test is >=.
        StringBuffer sb = new StringBuffer("SELECT COUNT(score) FROM tab_record where date = ");
        sb.append(time);
        sb.append(" and action <> ");
        sb.append(ACTION_DELETE);
        sb.append(" and score >= ");
        sb.append(maxScore);
        sb.append(";");
        DbModel dbModel = null;
        try {
            dbModel = db.findDbModelFirst(new SqlInfo(sb.toString()));
            if (dbModel != null) {
                // The lookup key must be the expression text exactly, "COUNT(score)".
                String st = dbModel.getString("COUNT(score)");
                if (!StringUtil.isEmpty(st)) {
                    result = Integer.parseInt(st);
                }

            }
        } catch (DbException e) {

        }

        return result;
    }


    /**
     * 获取某天的分数总和
     *
     * @param time the time
     * @return the one day total score
     */
    public static long getOneDayTotalScore(long time) {
        time = DateUtil.getDate(time);
        DbUtils db = getInstance();
        long result = 0;
        // SUM over a day with no live rows gives NULL, and the isEmpty check is meant to leave the
        // result at 0.
        StringBuffer sb = new StringBuffer("SELECT SUM(score) FROM tab_record where date = ");
        sb.append(time);
        sb.append(" and action <> ");
        sb.append(ACTION_DELETE);
        sb.append(" ;");
        DbModel dbModel = null;
        try {
            dbModel = db.findDbModelFirst(new SqlInfo(sb.toString()));
            if (dbModel != null) {
                String st = dbModel.getString("SUM(score)");
                if (!StringUtil.isEmpty(st)) {
                    result = Long.parseLong(st);
                }

            }
        } catch (DbException e) {

        }

        return result;
    }

    /**
     * 统计今天成绩达到计划时长(user_plan_maxtime)的记录数
     *
     * @param user_plan_maxtime user_plan_maxtime
     * @return the today exceed record
     */
    public static long getTodayExceedRecord(long user_plan_maxtime) {
        // Lowering the plan by one turns the strict score>? below into score >= plan: a plan of 60
        // becomes 59, so a 60 counts.
        user_plan_maxtime = user_plan_maxtime - 1;
        DbUtils db = getInstance();
        long result = 0;

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        String cal_str = cal.getTimeInMillis() + "";
        // MILLISECOND is never cleared. Keeping the first ten digits and appending "000" zeroes
        // it, assuming a 13-digit millisecond value: 1234567890123 becomes 1234567890000.
        long nowMillis = Long.parseLong(cal_str.substring(0, 10) + "000");

        // The same truncation applied to the next midnight gives the upper bound.
        Calendar to_cal = Calendar.getInstance();
        to_cal.setTime(new Date());
        to_cal.add(Calendar.DAY_OF_YEAR, 1);
        to_cal.set(Calendar.HOUR_OF_DAY, 0);
        to_cal.set(Calendar.MINUTE, 0);
        to_cal.set(Calendar.SECOND, 0);
        String to_cal_str = to_cal.getTimeInMillis() + "";
        long to_Millis = Long.parseLong(to_cal_str.substring(0, 10) + "000");

        // BETWEEN is inclusive at both ends, so a date equal to the next midnight also matches.
        StringBuffer sb = new StringBuffer("select count(1) from tab_record where date between ");
        sb.append(nowMillis);
        sb.append(" and ");
        sb.append(to_Millis);
        sb.append(" and score>? and action <> ? ;");
        DbModel dbModel = null;
        try {
            dbModel = db.findDbModelFirst(new SqlInfo(sb.toString(), user_plan_maxtime, ACTION_DELETE));
            if (dbModel == null) {
                return result;
            }
            // If no row comes back, the method returns 0 early and skips the logging below.
            String st = dbModel.getString("count(1)");
            if (!StringUtil.isEmpty(st)) {
                result = Long.parseLong(st);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        Log.e("DevTag", "nowMillis = " + nowMillis);
        Log.e("DevTag", "to_Millis = " + to_Millis);
        Log.e("DevTag", "sum = " + result);

        return result;
    }


    /**
     * 获取从这一周至今的分数总和
     *
     * @return the to week score
     */
    public static long getToWeekScore() {
        // Sums runs from DateUtil.getWeekStart onward, with no upper bound.
        return getSumScore(DateUtil.getWeekStart().getTime());
    }

    /**
     * 从<code>time</code>到今天的分数和
     *
     * @param time the time
     * @return the sum score
     */
    public static long getSumScore(long time) {
        // A to of -1 is not greater than any from of -1 or more, so no upper bound is added.
        return getSumScore(time, -1);
    }

    /**
     * 从<code>from</code>到<code>to</code>的累计分数
     * 如果<code>to</code>不大于<code>from</code>,则表示没有<code>to</code>条件,一直到最新的一条数据
     *
     * @param from the from
     * @param to   the to
     * @return the sum score
     */
    public static long getSumScore(long from, long to) {
        DbUtils db = getInstance();
        long result = 0;
        // Filters on exact time, not the day key, and both bounds are strict: a run timed exactly
        // at from or at to is left out. With from 1000 and to 500 the upper bound is dropped.
        StringBuffer sb = new StringBuffer("SELECT SUM(score) FROM tab_record where time > ");
        sb.append(from);
        if (to > from) {
            sb.append(" and time < ");
            sb.append(to);
        }
        sb.append(" and action <> ");
        sb.append(ACTION_DELETE);
        sb.append(" ;");
        DbModel dbModel = null;
        try {
            dbModel = db.findDbModelFirst(new SqlInfo(sb.toString()));
            if (dbModel != null) {
                String st = dbModel.getString("SUM(score)");
                if (!StringUtil.isEmpty(st)) {
                    result = Long.parseLong(st);
                }

            }
        } catch (DbException e) {

        }

        return result;
    }

}
