/*
 * Gson response wrapper whose JSON "message" member is read into a public WxBingInfo field.
 */
package cn.bratania.sports.plank.dao;

import cn.bratania.sports.plank.model.WxBingInfo;

import com.google.gson.annotations.SerializedName;

public class ResultWxBingInfo extends BaseResult{
	@SerializedName("message")
	public  WxBingInfo wxBingInfo;
}
