/*
 * Mutable pair of a local file name and the key it gets after upload; both stay null until their
 * setters are called.
 */
package cn.bratania.sports.plank.model;

/**
 * 待上传的文件: 本地文件名和上传后的key
 */
public class FileInfo {
    private String filename;
    private String key;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
