/*
 * Score record mapped to the tab_record table through the xUtils @Table annotation. Each row keeps
 * the start of its day, the record time, the score, a status code, an action code and the
 * server-side id. Apart from id, every field has a getter and setter, or is public in the case of
 * sid.
 */
package cn.bratania.sports.plank.model;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 成绩记录, 表 tab_record
 */
@Table(name = "tab_record")
public class RecordInfo {
    /**
     * 自增id
     */
    private int id;
    /**
     * 当天的开始时间
     */
    private long date;
    /**
     * 记录时间
     */
    private long time;
    /**
     * Unit is not fixed by this class; callers must agree on it when saving and reading.
     */
    private long score;
    /**
     * DataHelper.STATUS_NO / STATUS_YES
     */
    private int status;
    /**
     * DataHelper.ACTION_UPLOAD / ACTION_DELETE
     */
    private int action;
    /**
     * 服务器上的记录id
     */
    public int sid;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * sid is public as well, so it can be set either directly or through this setter.
     */
    public void setSid(int sid) {
        this.sid = sid;
    }

    @Override
    public String toString() {
        // This is the only code in this class that reads id, which has no getter or setter.
        return "RecordInfo [id=" + id + ", date=" + date + ", time=" + time + ", score=" + score
                + ", status=" + status + ", action=" + action + ", sid=" + sid + "]";
    }
}
