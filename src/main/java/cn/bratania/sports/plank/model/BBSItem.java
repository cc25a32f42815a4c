/*
 * Read-only holder for a forum post: thread id, subject, two int flags, author name, creation time
 * and reply count, exposed only through getters with no setters or value constructor.
 */
package cn.bratania.sports.plank.model;

/**
 * 论坛帖子
 */
public class BBSItem {
    private String tid;
    private String subject;
    private int topped;
    private int ifupload;
    private String created_username;
    /**
     * 秒
     */
    private long created_time;
    private int replies;

    public String getTid() {
        return tid;
    }

    public String getSubject() {
        return subject;
    }

    public int getTopped() {
        return topped;
    }

    public int getIfupload() {
        return ifupload;
    }

    public String getCreated_username() {
        return created_username;
    }

    /**
     * The value is in seconds, so it must be multiplied by 1000 before being passed to
     * TimeUtil.getTime, which builds a Date from milliseconds.
     */
    public long getCreated_time() {
        return created_time;
    }

    public int getReplies() {
        return replies;
    }
}
