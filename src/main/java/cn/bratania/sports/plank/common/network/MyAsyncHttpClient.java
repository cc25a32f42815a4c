/*
 * Each call returns a new client with its own cookie store object; createMaoPaoClient builds
 * exactly the same kind of client as createClient.
 */
package cn.bratania.sports.plank.common.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

/**
 * AsyncHttpClient whose cookies persist in the app's PersistentCookieStore.
 */
public class MyAsyncHttpClient {

    public static AsyncHttpClient createClient(Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Cookies are persisted per context, so separate clients share them across restarts.
        client.setCookieStore(new PersistentCookieStore(context));
        return client;
    }

    public static AsyncHttpClient createMaoPaoClient(Context context) {
        return createClient(context);
    }
}
