/*
 * Base for controllers, keeping a context and the view they manage for subclasses.
 */
package cn.bratania.sports.plank.controllers;

import android.content.Context;
import android.view.View;

public class BaseController {
    protected Context mContext;
    protected View mView;

    public BaseController(Context context, View view) {
        mContext = context;
        mView = view;
    }
}
