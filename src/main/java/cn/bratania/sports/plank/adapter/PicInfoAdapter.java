/*
 * Backs a picture grid with one tile per picture plus a trailing add tile. Local pictures are
 * decoded to thumbnails of the pic_size dimension, and remote ones are loaded through ImageLoader.
 * Each picture tile's delete button removes its entry from the list given to the constructor,
 * which the adapter holds rather than copies.
 */
package cn.bratania.sports.plank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.model.PictureInfo;
import cn.bratania.sports.plank.utils.MiniBitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class PicInfoAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<PictureInfo>	mInfos;
	private final int size;
	public PicInfoAdapter(Context context, List<PictureInfo> infos) {
		mInfos = infos;
		size = context.getResources().getDimensionPixelSize(
				R.dimen.pic_size);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Example: three pictures give four tiles, and position 3 is the add tile.
		return mInfos.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add tile has no data item, so it returns null.
		return position == getCount() - 1 ? null : mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reassigned on every getView call, so it holds the holder of the row bound most recently.
	 */
	public ViewHolder holder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		holder = null;
		if (v == null) {
			v = mInflater.inflate(R.layout.item_pic, null);
			holder = new ViewHolder();
			holder.imgView = (ImageView) v.findViewById(R.id.pic);
			holder.deleteBtn = v.findViewById(R.id.delete);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// The add tile may reuse a picture tile's holder, so the delete button is hidden
		// explicitly.
		if (position == getCount() - 1){
			holder.imgView.setImageResource(R.drawable.img_add);
			holder.deleteBtn.setVisibility(View.GONE);
		}else{
			PictureInfo info = mInfos.get(position);
			if (info.isLocal()) {
				File file = new File(info.getFile());
				// 文件不存在时显示默认图片
				if (!file.exists()) {
					holder.imgView.setImageResource(R.drawable.img_add);
				} else {
					holder.imgView.setImageBitmap(MiniBitmap.getMiniMap(info.getFile(), size));
				}
			} else {
				ImageLoader.getInstance().displayImage(info.getUrl(), holder.imgView, 
						ImageLoaderOptions.getAddOptions());
			}
			holder.deleteBtn.setVisibility(View.VISIBLE);
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured when this tile was bound, which also
					// changes the caller's list.
					mInfos.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return v;
	}
	
	static class ViewHolder {
		ImageView imgView;
		View deleteBtn;
	}
}
