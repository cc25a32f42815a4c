/*
 * Callback contract for network work: a JSON handler that may throw JSONException, and a
 * file-and-signature method.
 */
package cn.bratania.sports.plank.common.network;

import org.json.JSONException;
import org.json.JSONObject;

public interface NetworkCallback {
	void parseJson(int code, JSONObject json,String file,int type,Object obj) throws JSONException;
	void getNetwork(String file,String strSignature);
}
