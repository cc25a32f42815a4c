package cn.bratania.sports.plank;

public class Global {
    /**
     * 社区的host, WebView 的 cookie 设置在这里
     */
    public static String HOST = "http://community.example";
}
