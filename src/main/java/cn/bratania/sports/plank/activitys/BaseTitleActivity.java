/*
 * Adds to BaseActivity an abstract hook that subclasses implement to react to title-bar events by
 * their id.
 */
package cn.bratania.sports.plank.activitys;

import android.view.View;

public abstract class BaseTitleActivity extends BaseActivity {
    protected abstract void HandleTitleBarEvent(int titleBarEventId, View view);

    protected void setTitleBar(int leftBtnDraw, int rightBtnDraw) {

    }


}
