/*
 * Gson response wrapper whose JSON "message" member is read into a ConfigInfo, exposed through a
 * getter and setter.
 */
package cn.bratania.sports.plank.dao;

import cn.bratania.sports.plank.model.ConfigInfo;

import com.google.gson.annotations.SerializedName;

public class ResultConfig extends BaseResult {
	@SerializedName("message")
	private ConfigInfo config;
	public ConfigInfo getConfig() {
		return config;
	}
	public void setConfig(ConfigInfo config) {
		this.config = config;
	}
}
