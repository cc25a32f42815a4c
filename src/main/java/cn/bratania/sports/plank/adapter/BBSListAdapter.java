/*
 * Feeds forum post rows to a list view from an internal list that setList replaces and putList
 * appends to, both ending in a redraw. Each row is bound through a tagged view holder, so a
 * recycled row is inflated once and afterwards only rebound.
 */
package cn.bratania.sports.plank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.model.BBSItem;
import cn.bratania.sports.plank.utils.DateUtil;

import java.util.ArrayList;

public class BBSListAdapter extends BaseAdapter {
	
	/**
	 * Callers' lists are copied in with addAll, so later changes to those lists do not show up
	 * here.
	 */
	private ArrayList<BBSItem> mList = new ArrayList<BBSItem>();
	private LayoutInflater mInflater;
	
	public BBSListAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setList(ArrayList<BBSItem> list) {
		// Clearing first and then reusing putList keeps the single notify call in one place.
		mList.clear();
		putList(list);
	}
	
	public void putList(ArrayList<BBSItem> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BBSItem info = mList.get(position);
		
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bbs_list_item, null);
			viewHolder.init(convertView);
			convertView.setTag(viewHolder);
		}
		// Each flag sets visibility in both branches because a recycled row may still show the
		// previous post's state.
		if (info.getTopped() == 1) {
			viewHolder.top.setVisibility(View.VISIBLE);
		} else {
			viewHolder.top.setVisibility(View.GONE);
		}
		if (info.getIfupload() == 1) {
			viewHolder.hasImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.hasImage.setVisibility(View.GONE);
		}
		// Only the first row shows the extra top spacer view.
		if (position == 0) {
			viewHolder.firstItemMarginTopView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.firstItemMarginTopView.setVisibility(View.GONE);
		}
		viewHolder.title.setText(info.getSubject());
		viewHolder.user.setText(info.getCreated_username());
		// The L suffix makes the scaling long arithmetic, so 1500000000 becomes 1500000000000, a
		// value int arithmetic could not hold.
		viewHolder.createTime.setText(DateUtil.getDateString(info.getCreated_time() * 1000L));
		// The reply count is shown after a fixed label.
		viewHolder.comment.setText("评论" + info.getReplies());
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public TextView top;
		public TextView title;
		public TextView user;
		public TextView createTime;
		public TextView comment;
		public View firstItemMarginTopView;
		public View hasImage;
		
		public void init(View convertView) {
			top = (TextView) convertView.findViewById(R.id.top);
			title = (TextView) convertView.findViewById(R.id.title);
			user = (TextView) convertView.findViewById(R.id.user_info);
			createTime = (TextView) convertView.findViewById(R.id.create_time);
			comment = (TextView) convertView.findViewById(R.id.comment);
			hasImage = convertView.findViewById(R.id.hasimage);
			firstItemMarginTopView = convertView.findViewById(R.id.first_item_top_margin);
		}
	}

}
