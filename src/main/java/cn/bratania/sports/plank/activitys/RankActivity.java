/*
 * Shows three ranking lists (today, this week, all time) as RankFragment pages in a ViewPager
 * under a sliding tab strip. Each fragment receives this activity as its RankLoadingListener and a
 * "type" argument of 1, 2 or 3. A progress dialog appears during onCreate and is hidden the first
 * time any fragment reports loadingFinished.
 */
package cn.bratania.sports.plank.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.adapter.ViewPagerAdapter;
import cn.bratania.sports.plank.fragment.RankFragment;
import cn.bratania.sports.plank.listener.RankLoadingListener;
import cn.bratania.sports.plank.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RankActivity extends BaseFragmentActivity implements RankLoadingListener{
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    /**
     * Tab titles are added in the same order as the fragments below, so today, week and history
     * line up position by position.
     */
    private List<String> title;
    private List<Fragment> fragments;
    private ViewPagerAdapter adapter;
    private ProgressDialog mProgressDialog;

    protected void showProgressBar(boolean visible){
        if(mProgressDialog != null){
            if (visible) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.setMessage("玩命加载中......");
                    mProgressDialog.show();
                }
            } else {
                mProgressDialog.hide();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setIndicatorColor(getResources().getColor(R.color.common_black));
        // As an ARGB int, 0xFFFFFF has zero alpha, so the underline is fully transparent.
        tabs.setUnderlineColor(0xFFFFFF);

        pager = (ViewPager) findViewById(R.id.pager);

        title = new ArrayList<String>();
        title.add("今日排名");
        title.add("本周排名");
        title.add("历史排名");

        fragments = new LinkedList<Fragment>();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        // The dialog is shown before the fragments are created so it covers their first load.
        showProgressBar(true);

        RankFragment dayRank = new RankFragment(this);
        Bundle day = new Bundle();
        // Type 1 is today, 2 this week and 3 history, matching the tab title order.
        day.putInt("type", 1);
        dayRank.setArguments(day);
        fragments.add(dayRank);

        RankFragment weekRank = new RankFragment(this);
        Bundle week = new Bundle();
        week.putInt("type", 2);
        weekRank.setArguments(week);
        fragments.add(weekRank);

        RankFragment historyRank = new RankFragment(this);
        Bundle history = new Bundle();
        history.putInt("type", 3);
        historyRank.setArguments(history);
        fragments.add(historyRank);

        findViewById(R.id.rank_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new ViewPagerAdapter(
                getSupportFragmentManager(), title, fragments);
        pager.setAdapter(adapter);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages all fragments
        // stay in memory and none is rebuilt on swipe.
        pager.setOffscreenPageLimit(2);

        tabs.setViewPager(pager);
    }



    @Override
    public void loadingFinished() {
        // Only the first finished fragment hides the dialog; later reports find it already hidden
        // and do nothing.
        if(mProgressDialog.isShowing()){
            showProgressBar(false);
        }

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity's
        // window.
        mProgressDialog.dismiss();
        super.onDestroy();
    }
}
