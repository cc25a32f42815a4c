/*
 * Success result whose message field is a JSON array of posts, read through getBbsItems; null if
 * the field is absent.
 */
package cn.bratania.sports.plank.dao;

import cn.bratania.sports.plank.model.BBSItem;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResultBBSItem extends BaseResult {
    @SerializedName("message")
    private ArrayList<BBSItem> bbsItems;

    public ArrayList<BBSItem> getBbsItems() {
        return bbsItems;
    }
}
