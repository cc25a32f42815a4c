/*
 * Describes an image that is either a local file or a remote URL. Since isLocal checks only file,
 * a non-null file wins even when url is also set; url has no setter here.
 */
package cn.bratania.sports.plank.model;

/**
 * 图片: 本地文件或网络地址
 */
public class PictureInfo {
    private String file;
    private String url;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 有本地文件时为true
     */
    public boolean isLocal() {
        return file != null;
    }
}
