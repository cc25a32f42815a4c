/*
 * Holds an insertion-ordered map from string keys to integer values, filled by initFaceMap at
 * construction; getFaceMap returns null rather than an empty map.
 */
package cn.bratania.sports.plank.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class EmotionHelper {
	
	public static final int NUM_PAGE = 6;//总页面数
	public static final int NUM = 20;
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	
	public EmotionHelper(){
		initFaceMap();
	}
	
	public Map<String, Integer> getFaceMap(){
		return mFaceMap.isEmpty() ? null : mFaceMap;
	}
	
	private void initFaceMap(){
	}
	
	
}
