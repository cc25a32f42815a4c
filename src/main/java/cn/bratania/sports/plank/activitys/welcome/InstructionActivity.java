/*
 * Shows a four-page swipe guide whose progress image follows the selected page, then moves on to
 * MainActivity. The adapter's constructor fills the activity's views list, and the pager reads its
 * page count from that list. There are two ways to leave the guide. One is a drag on the last page
 * that ends idle without settling, which misScrolled detects through the scroll-state callbacks.
 * The other is the go button on the fourth page, which also opens PlanWebView.
 */
package cn.bratania.sports.plank.activitys.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.BaseActivity;
import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.activitys.PlanWebView;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.view.ParallaxViewPager;

import java.util.LinkedList;

public class InstructionActivity extends BaseActivity{
	
	private ViewPagerAdapter mAdapter;
	private ParallaxViewPager viewpager;
	private LinkedList<View> views;
	/**
	 * Selected page index, read by the scroll-state callback to tell whether the user is on the
	 * last page.
	 */
	private int curPostion=0;
	private ImageView selector;
	/**
	 * Reset to false when a drag starts and set true on settling or idle, so an idle event that
	 * still reads false means the drag moved no page.
	 */
	private boolean misScrolled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
		misScrolled = false;
		selector=(ImageView) findViewById(R.id.selector_tip);
		mAdapter=new ViewPagerAdapter(this);
		viewpager=(ParallaxViewPager) findViewById(R.id.viewpager);
		viewpager.setBackgroundResource(R.drawable.bg_instruction);
		viewpager.setAdapter(mAdapter);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				curPostion=position;
				// Cases 0 to 3 match the four pages; any other index leaves the progress image
				// unchanged.
				switch (position) {
				case 0:
					selector.setImageResource(R.drawable.img_guidle_progress1);
					break;
				case 1:
					selector.setImageResource(R.drawable.img_guidle_progress2);
					break;
				case 2:
					selector.setImageResource(R.drawable.img_guidle_progress3);
					break;
				case 3:
					selector.setImageResource(R.drawable.img_guidle_progress4);
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE: 
					// Example with four pages: on page 3 a drag sets the flag false, and if the
					// pager goes idle without settling, 3 equals 4 - 1 with the flag still false,
					// so the guide closes. A drag that settles onto another page sets the flag
					// true first and closes nothing.
					if(curPostion==mAdapter.getCount()-1 && !misScrolled){
						finish();
						startActivity(new Intent(InstructionActivity.this,MainActivity.class));								
					}
					// Set after the check so later idle events without a new drag cannot close the
					// guide.
					misScrolled = true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					misScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					misScrolled = true;
					break;
				}
			}
		});
	}
	
	class ViewPagerAdapter extends PagerAdapter {
		
		private LayoutInflater mInflater;
		
		/**
		 * Inflates all four pages once; instantiateItem and destroyItem only add and remove these
		 * cached views.
		 */
		public ViewPagerAdapter(Context context){
			views = new LinkedList<View>();
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view1=mInflater.inflate(R.layout.instruction_1, null);
			View view2=mInflater.inflate(R.layout.instruction_2, null);
			View view3=mInflater.inflate(R.layout.instruction_3, null);
			View view4=mInflater.inflate(R.layout.instruction_4, null);
			views.add(view1);
			views.add(view2);
			views.add(view3);
			views.add(view4);
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		@SuppressLint("NewApi")
		public Object instantiateItem(ViewGroup container, int position) {
			View v=views.get(position);
			container.addView(v);
			// Only the fourth page's layout is expected to hold the go button.
			if(position==3){
				v.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// MainActivity is started first and PlanWebView last. The address gets the
						// signed-in user's open id appended, or 0 when nobody is logged in.
						finish();
						startActivity(new Intent(InstructionActivity.this,MainActivity.class));								
						String url = "http://forum.example/index.php?m=plank&c=read&tid=2&fid=2&openid=";
						if (LoginManager.getInstance().isLogin()) {
							url += LoginManager.getInstance().getCurUserInfo().getOpenId();
						} else {
							url += "0";
						}
						startActivity(new Intent(InstructionActivity.this, PlanWebView.class).putExtra("url", url));
					}
				});
			}
			return v;
		}
	}
}
