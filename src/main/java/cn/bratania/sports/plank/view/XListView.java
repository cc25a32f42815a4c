/*
 * ListView with a pull-to-refresh header whose height follows the drag, and a footer that triggers
 * loading more. onTouchEvent moves the header between collapsed, pulled and refreshing;
 * mRefreshing and mLoading block repeat callbacks until the owner calls stopRefresh or
 * stopLoadMore. The listener set with setXListViewListener receives onRefresh and onLoadMore, and
 * without it neither fires.
 */
package cn.bratania.sports.plank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bratania.sports.plank.utils.DeviceUtils;

/**
 * 带下拉刷新头（位置 0）和“加载更多”脚的 ListView。
 * 在顶部下拉超过头部高度后松开 -> onRefresh；点击脚或滑到底 -> onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private TextView mHeaderText;
    private TextView mFooterText;
    /**
     * 50dp in pixels, used three ways: the pull threshold, the footer height and the header height
     * held while refreshing.
     */
    private final int mHeaderHeight;
    /**
     * -1 means no last touch position is recorded.
     */
    private float mLastY = -1;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mRefreshing;
    private boolean mLoading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = DeviceUtils.dip2px(context, 50);

        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setText("下拉刷新");
        // The header text starts at height 0, so the header row is invisible until it is pulled.
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header is the row at position 0, so getFirstVisiblePosition() == 0 means the list is
        // at its top.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setText("加载更多");
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        addFooterView(footer, null, false);

        // The list is its own scroll listener; another call to setOnScrollListener would replace
        // it and stop the automatic load at the bottom.
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Only the text is hidden; the footer container stays in the list.
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderText.setText("下拉刷新");
        // Collapsing the header lets the next pull start again from zero.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterText.setText("加载更多");
    }

    private void setHeaderHeight(int height) {
        // Clamping to 0 stops an upward drag from giving the header a negative height.
        mHeaderText.getLayoutParams().height = Math.max(height, 0);
        mHeaderText.requestLayout();
    }

    private void startLoadMore() {
        // Does nothing while disabled, while a load is still running or when no listener is set.
        if (mEnablePullLoad && !mLoading && mListener != null) {
            mLoading = true;
            mFooterText.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starts from this event when the gesture did not begin with a DOWN seen here.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Raw screen Y is used so that the delta does not change as the list itself moves.
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int height = mHeaderText.getLayoutParams().height;
            // The header reacts only at the top of the list and when it is already open or being
            // pulled down, so an upward drag shrinks an open header.
            if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                // Dividing by 1.8 adds resistance: a 90px drag grows the header by 50px.
                height += (int) (deltaY / 1.8f);
                setHeaderHeight(height);
                mHeaderText.setText(height > mHeaderHeight ? "松开刷新" : "下拉刷新");
                // Pinning the selection to the header keeps the list from scrolling away while the
                // header grows.
                setSelection(0);
                // Consuming the move here keeps ListView from scrolling during the pull.
                return true;
            }
            break;
        // Any action other than DOWN or MOVE ends the drag, including UP, CANCEL and events from a
        // second pointer.
        default:
            mLastY = -1;
            if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0) {
                // Released past the threshold, the header snaps to mHeaderHeight and stays there
                // until stopRefresh; otherwise it collapses.
                if (mHeaderText.getLayoutParams().height > mHeaderHeight && mListener != null) {
                    mRefreshing = true;
                    mHeaderText.setText("正在刷新...");
                    setHeaderHeight(mHeaderHeight);
                    mListener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and the footer, so this fires when the footer row is
        // visible and scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
