/*
 * Wraps a nested Serializable type built from a JSON object, which keeps only its string id.
 */
package cn.bratania.sports.plank.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Maopao {

    public static class MaopaoObject implements Serializable {
        public String id;

        public MaopaoObject(JSONObject json) throws JSONException {
            // getString throws JSONException when "id" is missing, so construction fails rather
            // than leaving id null.
            id = json.getString("id");
        }
    }
}
