/*
 * Vibrates once: per the Vibrator pattern format, wait 200 ms, then vibrate 100 ms; repeat index
 * -1 means no repeat.
 */
package cn.bratania.sports.plank.helper;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {

	public static void longClick(Context context){
		Vibrator vb = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = {200,100}; // 停止 开启
		vb.vibrate(pattern, -1);  
	}
}
