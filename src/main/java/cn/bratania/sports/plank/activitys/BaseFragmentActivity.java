/*
 * Empty FragmentActivity subclass that adds nothing to its parent's behaviour.
 */
package cn.bratania.sports.plank.activitys;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
