/*
 * Full-screen image viewer fed by the launching intent, which carries an array of image URLs under
 * urls and a starting index under position. Each URL becomes an inflated zoomable PhotoView page
 * loaded through the shared ImageLoader, and the pages go to a ViewPager. A row of dot images
 * mirrors the pager: the dot for the current page is disabled and all others are enabled, updated
 * on each page change.
 */
package cn.bratania.sports.plank.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.adapter.EmotionViewPagerAdapter;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoPreview extends Activity {

	private ViewPager vp;
	private ImageView[] dots; //图标
	private LinearLayout dotLayout;
	public MainApplication mainApplication;
	public ImageLoader imageLoader;



	@Override
  	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_preview);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		vp = (ViewPager)findViewById(R.id.photoview_pager);
		dotLayout = (LinearLayout)findViewById(R.id.photoview_pager_dot);
		Intent intent = getIntent();
		// position must lie in 0 to urls.length minus 1 because it indexes dots directly, and the
		// urls array is required since its length is read below.
		int position = intent.getIntExtra("position", 0);
		String[] urls = intent.getExtras().getStringArray("urls");

		mainApplication = (MainApplication) getApplication();
		imageLoader = ImageLoader.getInstance();
		// One dot per URL, so dot indexes match page indexes.
		dots = new ImageView[urls.length];
		for(int i = 0;i<urls.length;i++){
			dots[i] = new ImageView(this);
			dots[i].setEnabled(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			dots[i].setImageResource(R.drawable.dot_2);
			params.setMargins(5, 0, 5, 0);
			dotLayout.addView(dots[i],params);
		}

		// A disabled dot marks the current page.
		dots[position].setEnabled(false);

		EmotionViewPagerAdapter adapter = new EmotionViewPagerAdapter(this, this.getView(urls));

		//给ViewPager设置适配器
		vp.setAdapter(adapter);
		vp.setCurrentItem(position);
		vp.setOnPageChangeListener(listener);

	}
	/**
	 * Builds one page view per URL in array order; null or empty input gives an empty list.
	 */
	private List<View> getView( String[] urls){
		List<View> views = new ArrayList<View>();
		if(urls == null || urls.length == 0){
			return views;
		}
		for(String url : urls) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(R.layout.activity_img_preview_item, null, false);
			PhotoView iv = (PhotoView)v.findViewById(R.id.iv_photo_preview);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Loading is asynchronous, so pages appear before their images arrive.
			imageLoader.displayImage(url,iv, ImageLoaderOptions.getDefaultOptions(), new SimpleImageLoadingListener(){

				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap loadedImage) {
				}

			});

			views.add(v);
		}
		return views;
	}
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int i, float v, int i1) {

		}

		@Override
		public void onPageSelected(int position) {
			// Re-enables every dot and then disables only the selected one; moving from page 0 to
			// page 2 leaves dot 2 as the only disabled dot.
			for (ImageView img:dots){
				img.setEnabled(true);
			}
			dots[position].setEnabled(false);

		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	};

}
