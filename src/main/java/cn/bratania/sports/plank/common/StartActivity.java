/*
 * Declares one method through which an intent is started for a result with a request code.
 */
package cn.bratania.sports.plank.common;

import android.content.Intent;

public interface StartActivity {
	void startActivityForResult(Intent intent, int requestCode);
}
