/*
 * Copies the id of the required mMaopaoObject extra into the tid extra before the superclass
 * onCreate runs, so the inherited post page opens for that item.
 */
package cn.bratania.sports.plank.maopao;

import android.os.Bundle;

import cn.bratania.sports.plank.activitys.bbs.BBSDetailActivity;
import cn.bratania.sports.plank.model.Maopao;

/**
 * 推送打开的动态详情：即 tid 为该动态 id 的论坛帖子页。
 */
public class MaopaoDetailActivity_ extends BBSDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Maopao.MaopaoObject maopao = (Maopao.MaopaoObject) getIntent().getSerializableExtra("mMaopaoObject");
        getIntent().putExtra("tid", maopao.id);
        super.onCreate(savedInstanceState);
    }
}
