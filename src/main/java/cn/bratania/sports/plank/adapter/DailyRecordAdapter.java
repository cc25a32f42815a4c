/*
 * Lists daily records, each showing a score and a time. Tapping a row highlights it and toggles a
 * delete button, and that button asks for confirmation before dropping the record from both the
 * list and DataHelper. The row listeners share two pieces of state: mDeletePosition names the row
 * showing its delete button, and selectedTime, selectedId and selectedView track the highlighted
 * row. notifyDataSetChanged(int) wraps the standard call. Mode 0, used by setList, clears the
 * highlight, while mode 1 keeps it.
 */
package cn.bratania.sports.plank.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.utils.DateUtil;

import com.lidroid.xutils.util.LogUtils;

import java.util.LinkedList;

public class DailyRecordAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * 需要还原颜色的选中view
	 */
	private View selectedView;

	private LinkedList<RecordInfo> mList = new LinkedList<RecordInfo>();

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * -1 means no row shows its delete button.
	 */
	private int mDeletePosition = -1;
	/**
	 * Alpha 0x00 makes the unselected background fully transparent, while the selected color is
	 * opaque.
	 */
	private int mUnSelectedColor = 0x00FFFFFF;
	private int mSelectedColor = 0xFFEBECEB;
	/**
	 * Together with selectedId this identifies the highlighted row; empty and -1 mean none.
	 */
	private String selectedTime = "";
	private int selectedId = -1;

	public DailyRecordAdapter(LayoutInflater inflater, Context context) {
		mInflater = inflater;
		mContext = context;
	}

	public void setList(LinkedList<RecordInfo> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged(0);
		// The redraw requested above runs later, so rebuilt rows read -1 and show no delete
		// button.
		mDeletePosition = -1;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecordInfo info = mList.get(position);
		final ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.daily_record_item, null);
			viewHolder.init(convertView);
			convertView.setTag(viewHolder);
		}
		final View currentView = convertView;
		// A recycled row takes the highlight of its new position.
		currentView.setBackgroundColor(position == selectedId ? mSelectedColor : mUnSelectedColor);

		// Every record whose score equals the stored maximum, ties included, gets the record icon.
		if (DataHelper.getMaxScore() == info.getScore()) {
			viewHolder.icon.setImageResource(R.drawable.icon_timer_new_record);
		} else {
			viewHolder.icon.setImageResource(R.drawable.icon_timer);
		}
		viewHolder.grade.setText(DateUtil.longToTimeMSs(info.getScore()));
		viewHolder.time.setText(DateUtil.dateToString(info.getTime(),
				"HH:mm"));
		if (mDeletePosition == position) {
			viewHolder.delete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.delete.setVisibility(View.GONE);
		}
		// Read back from the time view just bound, so it holds this record's HH:mm text.
		final String time = ((TextView) currentView
				.findViewById(R.id.daily_record_item_time)).getText().toString();
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击切换删除按钮的显示，并改变选中item的背景颜色
				if (mDeletePosition == position) {
					mDeletePosition = -1;
				} else {
					mDeletePosition = position;
				}
				// Example: tapping row 2 sets both the delete position and the selection to 2.
				// Tapping it again returns both to -1. Tapping row 4 instead moves both to 4 and
				// resets row 2's color through selectedView.
				changeSelectedItemColor(time, position, currentView,
						mUnSelectedColor, mSelectedColor);
				// Mode 1 redraws without clearing the highlight just set.
				notifyDataSetChanged(1);
			}
		});
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.d("delete item position" + position);

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确定要删除吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The captured position is removed. The row's selection is
										// then toggled with the same time and position, and after
										// a prior tap on this row that clears the highlight.
										mList.remove(position);
										mDeletePosition = -1;
										notifyDataSetChanged(1);
										DataHelper.removeRecord(info);
										changeSelectedItemColor(time,
												position, currentView,
												mUnSelectedColor, mSelectedColor);
									}
								}).setNegativeButton("取消", null);
				builder.create().show();

			}
		});
		return currentView;
	}

	@Override
	public void onClick(View v) {

	}

	public interface changelistViewHeight {
		public void changeHeight();
	}

	/**
	 * The selection cleanup runs before the standard notify, so rebuilt rows read the cleared
	 * selectedId.
	 */
	private void notifyDataSetChanged(int mode) {
		changeSelectedItemColorInNotify(mode);
		notifyDataSetChanged();
	}

	/**
	 * 选中item changeColor
	 */
	private void changeSelectedItemColor(String time, int position,
			View currentView, int unSelectedColor, int selectedColor) {
		// Both the time text and the position must match for a tap to count as the same row.
		if (time.equals(selectedTime) && position == selectedId) {
			// 选中的同一个item
			currentView.setBackgroundColor(unSelectedColor);
			selectedTime = "";
			selectedId = -1;
		} else {
			// 点击不是同一个item
			if (selectedView != null) {
				selectedView.setBackgroundColor(unSelectedColor);
			}
			currentView.setBackgroundColor(selectedColor);
			selectedTime = time;
			selectedId = position;
		}
		// Kept even after a deselect, so the next tap on another row resets this view's color.
		selectedView = currentView;
	}

	/**
	 * 
	 * @param mod
	 *            =0时清除选中状态，其他值不处理
	 */
	private void changeSelectedItemColorInNotify(int mod) {
		if (mod == 0) {
			selectedTime = "";
			selectedId = -1;
			if (selectedView != null) {
				selectedView.setBackgroundColor(mUnSelectedColor);
			}
		}
	}

	class ViewHolder {
		public LinearLayout layout;
		public ImageView icon;
		public TextView grade;
		public TextView time;
		public ImageView delete;

		public void init(View convertView) {
			layout = (LinearLayout) convertView
					.findViewById(R.id.daily_record_item);
			icon = (ImageView) convertView
					.findViewById(R.id.daily_record_item_icon);
			grade = (TextView) convertView
					.findViewById(R.id.daily_record_item_grade);
			time = (TextView) convertView
					.findViewById(R.id.daily_record_item_time);
			delete = (ImageView) convertView
					.findViewById(R.id.daily_record_item_delete);
		}
	}
}
