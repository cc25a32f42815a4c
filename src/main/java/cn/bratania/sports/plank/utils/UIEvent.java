/*
 * Process-wide singleton holding Handlers in a copy-on-write list, so notifications can loop over
 * it while other threads register or remove. Each Handler receives only the int what as an empty
 * message and handles it on its own Looper's thread.
 */
package cn.bratania.sports.plank.utils;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 界面间的简单事件总线：notifications(what) 把 what 发给每个已注册的 Handler，可在任意线程调用。
 */
public class UIEvent {

    private static final UIEvent instance = new UIEvent();

    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    private UIEvent() {
    }

    public static UIEvent getInstance() {
        return instance;
    }

    public void register(Handler handler) {
        if (handler != null) {
            // Null is ignored, but duplicates are not: a Handler registered twice gets each event
            // twice.
            handlers.add(handler);
        }
    }

    public void remove(Handler handler) {
        if (handler != null) {
            // Removes one occurrence, so a Handler registered twice needs two removes.
            handlers.remove(handler);
        }
    }

    public void notifications(int what) {
        for (Handler handler : handlers) {
            handler.sendEmptyMessage(what);
        }
    }
}
