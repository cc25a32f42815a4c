/*
 * One leaderboard list page. onCreateView inflates the list, attaches an adapter over mRanks and
 * immediately requests the ranking for the type given in its arguments. A good response replaces
 * mRanks and refreshes the adapter. Every outcome (success, a server error code, a parse error or
 * a network failure) ends in one loadingFinished call to the optional listener.
 */
package cn.bratania.sports.plank.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.listener.RankLoadingListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.HttpUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜一页：参数 type 1 今日 / 2 本周 / 3 历史，每行 名次、头像、昵称、最好成绩。
 */
public class RankFragment extends Fragment {

    /**
     * Optional and set only by the one-argument constructor; when null, nobody is told that
     * loading has ended.
     */
    private RankLoadingListener mListener;
    /**
     * Shared by the request callback and the adapter, which reads it directly, so any change must
     * be followed by notifyDataSetChanged.
     */
    private List<JSONObject> mRanks = new ArrayList<JSONObject>();
    private RankAdapter mAdapter;

    public RankFragment() {
    }

    public RankFragment(RankLoadingListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        mAdapter = new RankAdapter(inflater);
        ((ListView) view.findViewById(R.id.rank_list)).setAdapter(mAdapter);
        // Arguments must be set before the view is created; a missing type key falls back to 1.
        load(getArguments().getInt("type", 1));
        return view;
    }

    private void load(int type) {
        String uid;
        // The uid header is the logged-in user's uid, or otherwise the device IMEI, which may be
        // "" when it is unavailable.
        if (LoginManager.getInstance().isLogin()) {
            uid = LoginManager.getInstance().getCurUserInfo().uid;
        } else {
            uid = MainApplication.getInstance().getIMEI();
        }
        Header[] headers = {new BasicHeader("uid", uid)};
        HttpUtils.getInstance().get(getActivity(), "http://api.sports-app.example/record/rank?type=" + type, headers, null,
                new HttpUtils.RequestCallBack<String>() {
                    @Override
                    public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // Only code "0" replaces the list; any other code keeps the previous
                            // rows but still reports completion below.
                            if ("0".equals(json.getString("code"))) {
                                JSONArray data = json.getJSONArray("data");
                                // Cleared right before refilling, so a reload replaces the rows
                                // instead of appending to them.
                                mRanks.clear();
                                for (int i = 0; i < data.length(); i++) {
                                    mRanks.add(data.getJSONObject(i));
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try, so completion is reported even when parsing
                        // throws.
                        finished();
                    }

                    @Override
                    public void onFailure(String msg) {
                        finished();
                    }
                });
    }

    private void finished() {
        if (mListener != null) {
            mListener.loadingFinished();
        }
    }

    private class RankAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        RankAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mRanks.size();
        }

        @Override
        public Object getItem(int position) {
            return mRanks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every field is rewritten below, so no data from an
            // earlier row survives.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_rank, parent, false);
            }
            // The place shown is the position plus one, so the server's order decides the rank. A
            // missing name shows as empty text, and a missing score is read as 0 before
            // DateUtil.longToTimeMSs formats it.
            JSONObject rank = mRanks.get(position);
            ((TextView) convertView.findViewById(R.id.rank_place)).setText(String.valueOf(position + 1));
            ((TextView) convertView.findViewById(R.id.rank_name)).setText(rank.optString("name"));
            ((TextView) convertView.findViewById(R.id.rank_score)).setText(DateUtil.longToTimeMSs(rank.optLong("score")));
            // Uses the user-centre options, so an empty or failing headUrl shows the default head
            // drawable.
            ImageLoader.getInstance().displayImage(rank.optString("headUrl"),
                    (ImageView) convertView.findViewById(R.id.rank_head), ImageLoaderOptions.getUserCenterOptions());
            return convertView;
        }
    }
}
