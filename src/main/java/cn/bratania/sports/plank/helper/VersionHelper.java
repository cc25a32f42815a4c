/*
 * Looks up this app's own package info and returns its versionName; if the package manager throws
 * NameNotFoundException, the "1.0.0" default set beforehand is returned instead.
 */
package cn.bratania.sports.plank.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionHelper {
	
	public static String getVersion(Context context){
		PackageManager packageManager = context.getPackageManager(); 
		PackageInfo packInfo;
		String version = "1.0.0";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0); 
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// falls back to the default version
		}
		return version;
	}
}
