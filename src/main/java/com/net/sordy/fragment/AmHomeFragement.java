/*
 * Builds and drives a shopping home screen: a pull-to-refresh scroll view holding an
 * auto-advancing top banner, a swipeable special-offer strip with a countdown to the offer's end,
 * and a grid of goods, plus search and shortcut entries. onCreateView inflates and wires the view
 * once and calls onRefresh, which starts three independent POST requests whose callbacks fill
 * guidlist, tjguidlist and goodsList and rebuild the matching views. The page adapters read the
 * shared view lists each time they are asked, so the lists must be refilled before the adapters
 * are notified or reset. Three flags coordinate the timers: isStop ends the banner thread, istj
 * keeps it to one instance, and isCounting keeps the countdown from being posted twice.
 */
package com.net.sordy.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.BagAboutAct;
import com.net.sordy.activity.DetailActivity;
import com.net.sordy.activity.GoodsListForNewActivity;
import com.net.sordy.activity.GoodsListForTejiaActivity;
import com.net.sordy.activity.SearchGoodsListActivity;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.myview.FixedSpeedScroller;
import com.net.sordy.myview.MyGridView;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.NumberUtils;
import com.net.sordy.utils.ToastUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.ralverex.gouwuapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every piece of state lives in fields because the async callbacks, adapters, handler and
 * background thread all read and write the same lists and views; the fields are shared across
 * refreshes rather than rebuilt.
 */
public class AmHomeFragement extends Fragment {

    MyGridView gridView;
    private ScrollView scrollView;

    /**
     * Configured once in onCreateView and then used by the grid adapter and both pager builders to
     * load remote images.
     */
    public BitmapUtils bitmapUtils;
    private ArrayList<View> pageViews;
    private ViewPager viewPager;

    private ViewGroup main, group;
    private ImageView imageView;
    /**
     * Indicator dots for the top banner, one per page in pageViews; GuidePageChangeListener
     * indexes this array by page position, so it must be rebuilt whenever the banner pages are.
     */
    private ImageView[] imageViews;

    RelativeLayout reltj, llnew;
    PullToRefreshScrollView pullToRefreshScrollView;
    private CategoryGridAdapter mGridAdapter;

    private View layout;

    EditText edtsearch;
    /**
     * Vertical scroll offset last seen while the user dragged the scroll view; setUserVisibleHint
     * scrolls back to it when the fragment becomes visible again.
     */
    private int lastScrollY = 0;

    /**
     * Loop condition of the banner thread started in getTejia; setting it true lets that thread
     * leave its while loop after the current sleep.
     */
    private boolean isStop = false;


    /**
     * Stops both timers before the fragment goes away: the flag ends the banner thread at its next
     * check, and removing the runnable cancels a pending countdown tick so it does not update
     * txttime afterwards.
     */
    public void onDestroy() {
        isStop = true;
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Restores the saved scroll position when the fragment is shown again inside a pager. This can
     * be called before onCreateView has run, while pullToRefreshScrollView is still null; the
     * empty catch absorbs that case.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {

                pullToRefreshScrollView.getRefreshableView().smoothScrollTo(0,
                        lastScrollY);

            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in the layout field, so a second onCreateView call returns the
        // same hierarchy without rewiring listeners or issuing new requests.
        if (layout != null) {

            return layout;

        } else {


            bitmapUtils = BitmapHelp.getBitmapUtils(getActivity()
                    .getApplicationContext(), Environment
                    .getExternalStorageDirectory() + "/mallgouwu/");
            // RGB_565 stores each pixel in two bytes with no alpha channel, half the memory of
            // ARGB_8888 for the decoded images.
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

            bitmapUtils.configDiskCacheEnabled(true);

            layout = inflater.inflate(R.layout.amhomefragemnet, container,
                    false);
            llnew = (RelativeLayout) layout.findViewById(R.id.llnew);
            lid = (LinearLayout) layout.findViewById(R.id.lid);
            llnew.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GoodsListForNewActivity.class);
                    startActivity(intent);

                }
            });
            edtsearch = (EditText) layout.findViewById(R.id.textView2);

            edtsearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edtsearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // The outer test accepts either a hardware key event or the soft keyboard's
                    // done action; the inner test then lets through the soft done action (no
                    // event) or the Enter key, and ignores any other key.
                    if (keyEvent != null || actionId == EditorInfo.IME_ACTION_DONE) {// 如果用户按下回车键（ENTER）或软键盘的完成键
                        if (keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            getActivity().getWindow().setSoftInputMode(

                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            Intent intent = new Intent(getActivity(),
                                    SearchGoodsListActivity.class);

                            intent.putExtra("goodsinfo_to_detail",
                                    edtsearch.getText().toString());
                            // The typed text is passed under the same extra key the detail screens
                            // use; 50000 is only the request code for this search launch.
                            startActivityForResult(intent, 50000);
                        }
                    }

                    // Returning false leaves the editor's default handling of the action in place.
                    return false;
                }
            });
            ImageView imgsearch = (ImageView) layout.findViewById(R.id.img_category_search_code);
            imgsearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The search icon only launches a search when the box holds at least one
                    // character, unlike the keyboard path, which also launches on an empty query.
                    if (edtsearch.getText().toString().length() > 0) {
                        getActivity().getWindow().setSoftInputMode(

                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        Intent intent = new Intent(getActivity(),
                                SearchGoodsListActivity.class);

                        intent.putExtra("goodsinfo_to_detail",
                                edtsearch.getText().toString());
                        startActivityForResult(intent, 50000);
                    }
                }
            });
            reltj = (RelativeLayout) layout.findViewById(R.id.reltj);
            reltj.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GoodsListForTejiaActivity.class);
                    startActivity(intent);

                }
            });

            this.txttime = (TextView) layout.findViewById(R.id.txttime);

            gridView = (MyGridView) layout.findViewById(R.id.gridView1);
            mGridAdapter = new CategoryGridAdapter();
            gridView.setAdapter(mGridAdapter);

            pageViews = new ArrayList<View>();
            tjpageViews = new ArrayList<View>();
            group = (ViewGroup) layout.findViewById(R.id.viewGroup);
            viewPager = (ViewPager) layout.findViewById(R.id.guidePages);
            tjviewPager = (ViewPager) layout.findViewById(R.id.tjguidePages);
            // The scroll view inside the pull-to-refresh wrapper gets the touch listener that
            // records lastScrollY; only a pull from the top is enabled, and it reruns the same
            // onRefresh used at startup.
            scrollView = ((PullToRefreshScrollView) layout.findViewById(
                    R.id.pullToRefreshScrollView)).getRefreshableView();
            scrollView.setOnTouchListener(new TouchListenerImpl());
            ((PullToRefreshScrollView) layout.findViewById(
                    R.id.pullToRefreshScrollView))
                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ((PullToRefreshScrollView) layout.findViewById(
                    R.id.pullToRefreshScrollView))
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                            onRefresh();
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {


                        }
                    });
            viewPager.setOnPageChangeListener(new GuidePageChangeListener());
            // 点击跳转事件
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // 点击事件
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {


                    Intent intent = new Intent(getActivity(),
                            DetailActivity.class);

                    // getItem in CategoryGridAdapter always returns null, so the clicked goods are
                    // read straight from goodsList by the grid position.
                    GoodsInfo info = goodsList.get(position);
                    // The goods' image path is copied into the icon field before the object is
                    // handed to DetailActivity under the "goodsinfo_to_detail" key.
                    info.setGoodsIcon(info.getGoodsImg());

                    intent.putExtra("goodsinfo_to_detail", info);
                    startActivity(intent);

                }
            });
            // The special-offer adapter must exist before onRefresh, because getTejia's callback
            // notifies and re-sets this same instance.
            tjGuidePageAdapter = new TjGuidePageAdapter();
            // 为viewpager 设置 Adapter
            tjviewPager.setAdapter(tjGuidePageAdapter);
            // onRefresh only starts the requests; their callbacks run after send returns, which is
            // why pullToRefreshScrollView can still be looked up on the next line before any
            // callback touches it.
            onRefresh();

            pullToRefreshScrollView = (PullToRefreshScrollView) layout
                    .findViewById(R.id.pullToRefreshScrollView);
            pullToRefreshScrollView.getRefreshableView().smoothScrollTo(
                    0, lastScrollY);
            // Must run after viewPager is found; the top banner pager is later looked up again by
            // the same id, which yields the same view, so the replaced scroller stays in effect.
            setViewPagerScrollSpeed();
            lid = (LinearLayout) layout.findViewById(R.id.lid);


            // Keeping up to four pages on each side attached, with a 20 pixel gap, lets
            // neighbouring offer cards stay visible beside the current one.
            tjviewPager.setOffscreenPageLimit(4);
            tjviewPager.setPageMargin(20);
            // touches on the container are forwarded to the special-offer pager
            lid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return tjviewPager.dispatchTouchEvent(motionEvent);
                }
            });
            return layout;
        }
    }

    TjGuidePageAdapter tjGuidePageAdapter;

    /**
     * Requests the banner, the special offers, and the first page of 15 goods of type 1 in
     * parallel; each response rebuilds only its own section, so they can arrive in any order.
     */
    public void onRefresh() {

        getGuideImgs();

        getTejia();

        RequestParams params = new RequestParams();
        params.addBodyParameter("vid", IntelComInfo.orgcode2);
        params.addBodyParameter("pageSize", "15");

        params.addBodyParameter("pageNo", "1");

        params.addBodyParameter("type", "1");
        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "http://mall.example:10101/shopping/getGoodsListByType.jhtml",
                params, new RequestCallBack<String>() {
                    public void onStart() {
                    }

                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            // Completion of the pull-to-refresh gesture is posted 200 ms later
                            // rather than called at once; the same delay is used on failure, so
                            // the spinner always closes whichever way the request ends.
                            pullToRefreshScrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject object = null;
                        // If the body is not valid JSON, object stays null and the getJSONArray
                        // call below throws; that lands in the catch that shows the network toast.
                        try {
                            Log.v("logs", responseInfo.result);
                            object = new JSONObject(responseInfo.result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // The old goods are discarded before parsing, so a parse error partway
                            // through leaves only the entries read so far, which the catch then
                            // shows via notifyDataSetChanged.
                            goodsList.clear();
                            ArrayList<GoodsInfo> lists = new ArrayList<GoodsInfo>();

                            JSONArray arr = object.getJSONArray("infos");
                            for (int m = 0; m < arr.length(); m++) {
                                JSONObject temp = (JSONObject) arr.get(m);
                                GoodsInfo goodsInfo = new GoodsInfo();

                                // The numeric id is stored as a string; every field read here uses
                                // the strict getters, so one missing or mistyped key ends the loop
                                // through the catch.
                                goodsInfo.setGoodsId(temp.getInt("id") + "");
                                goodsInfo.setGoodsImg(temp.getString("img"));
                                goodsInfo.setSalecount(temp.getInt("salecount"));
                                goodsInfo
                                        .setGoodsPrice(temp.getDouble("price"));
                                goodsInfo.setGoodsName(temp.getString("title"));
                                goodsInfo.setSaleprice(temp
                                        .getString("saleprice"));
                                goodsInfo.setIs_new(temp.getInt("is_new"));
                                goodsInfo.setIs_tejia(temp.getInt("is_tejia"));
                                goodsList.add(goodsInfo);
                            }

                            mGridAdapter.notifyDataSetChanged();

                            // After a successful load the page jumps back to the top, overriding
                            // any restored lastScrollY.
                            pullToRefreshScrollView.getRefreshableView()
                                    .smoothScrollTo(0, 0);


                        } catch (Exception e) {

                            e.printStackTrace();
                            mGridAdapter.notifyDataSetChanged();
                            try {
                                ToastUtils.showToast(getActivity(), "网络不给力");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        try {
                            pullToRefreshScrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mGridAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ToastUtils.showToast(getActivity(), "网络不给力");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Created with the fragment and bound to that thread's looper, which is the one the countdown
     * runnable is posted to.
     */
    Handler handler = new Handler();
    // counts the remaining seconds down once per second
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The count is decremented before it is shown, so a start of 90 seconds first shows 89
            // after one second; when it reaches 0 the runnable stops reposting itself, and the
            // last text shown stays at 1 second.
            leftSeconds--;
            if (leftSeconds > 0L) {
                isCounting = true;
                txttime.setText(formatLongToTimeStr(leftSeconds));
                handler.postDelayed(this, 1000);
            } else {
                isCounting = false;
            }

        }
    };
    long leftSeconds;
    TextView txttime;

    /**
     * Splits a count of seconds into hours, minutes and seconds with integer division. Example:
     * 3725 gives minute 62 and second 5, then hour 1 and minute 2, shown as 1 hour, 2 minutes, 5
     * seconds in the Chinese units. The value is narrowed to int first, and below 60 the seconds
     * pass through unchanged.
     */
    public String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        int second = l.intValue();

        if (second >= 60) {
            minute = second / 60; // 取整
            second = second % 60; // 取余
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return hour + "小时" + minute + "分钟" + second + "秒";
    }

    /**
     * isCounting is true while the countdown runnable keeps rescheduling itself; istj becomes true
     * once the banner thread has been started, so later refreshes don't start another.
     */
    boolean isCounting = false;
    boolean istj = false;

    /**
     * Loads up to 10 goods of type 2 for the special-offer strip, together with a result code and
     * an end time that drive the countdown.
     */
    public void getTejia() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("vid", IntelComInfo.orgcode2);
        params.addBodyParameter("type", "2");
        params.addBodyParameter("pageSize", "10");

        params.addBodyParameter("pageNo", "1");
        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "http://mall.example:10101/shopping/getGoodsListByType.jhtml",
                params, new RequestCallBack<String>() {
                    public void onStart() {
                    }

                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        JSONObject object = null;
                        try {
                            Log.v("Tjlogs", responseInfo.result);
                            object = new JSONObject(responseInfo.result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {

                            // All pages are dropped and the adapter is told the count is now zero
                            // before anything is rebuilt, so the pager never asks for positions
                            // from the old lists while they are refilled.
                            tjpageViews.clear();
                            tjviewPager.removeAllViews();
                            tjguidlist.clear();


                            tjGuidePageAdapter.notifyDataSetChanged();
                            try {
                                int code = object.getInt("code");
                                // Code -2 means the offer has ended: the strip is hidden, the
                                // countdown value is zeroed and isStop is set, which also ends the
                                // top banner's auto-advance thread, since both share that flag.
                                if (code == -2) {
                                    txttime.setText("活动已结束");
                                    lid.setVisibility(View.GONE);
                                    istj = false;
                                    leftSeconds = 0;
                                    isStop = true;
                                    return;
                                } else {
                                    lid.setVisibility(View.VISIBLE);
                                }
                                String tjendtime = object.getString("endtime");

                                if (!tjendtime.equals("")) {

                                    SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date end = dfs.parse(tjendtime);
                                    // The current time is formatted and parsed back so it has
                                    // whole-second precision like the end time. Example: end
                                    // 10:00:00 and now 09:58:30 give (end - now) / 1000 = 90
                                    // seconds.
                                    String nowtime = dfs.format(new Date());
                                    Date starttime = dfs.parse(nowtime);
                                    long between = (end.getTime() - starttime.getTime()) / 1000;//除以1000是为了转换成秒

                                    leftSeconds = between;
                                    // For a past end time the strip is shown as ended and the
                                    // pager gets the adapter for the empty list, so no offer cards
                                    // are built.
                                    if (between < 0) {
                                        txttime.setText("活动已结束");
                                        tjviewPager.setAdapter(tjGuidePageAdapter);
                                        return;
                                    }
                                    // Only one countdown chain may run; if one is already ticking
                                    // it simply continues with the new leftSeconds value assigned
                                    // above.
                                    if (!isCounting) {
                                        handler.postDelayed(runnable, 1000);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            JSONArray arr = object.getJSONArray("infos");
                            for (int m = 0; m < arr.length(); m++) {
                                JSONObject temp = (JSONObject) arr.get(m);
                                GoodsInfo goodsInfo = new GoodsInfo();

                                goodsInfo.setGoodsId(temp.getInt("id") + "");
                                goodsInfo.setGoodsImg(temp.getString("img"));
                                goodsInfo.setSalecount(temp.getInt("salecount"));
                                goodsInfo
                                        .setGoodsPrice(temp.getDouble("price"));
                                goodsInfo.setGoodsName(temp.getString("title"));
                                goodsInfo.setSaleprice(temp
                                        .getString("saleprice"));
                                goodsInfo.setIs_new(temp.getInt("is_new"));
                                goodsInfo.setIs_tejia(temp.getInt("is_tejia"));
                                // tjguidlist and tjpageViews are filled in step, one view per
                                // goods entry, because TjGuidePageAdapter counts one list but
                                // returns views from the other.
                                tjguidlist.add(goodsInfo);
                            }


                            LayoutInflater mLayoutInflater = LayoutInflater
                                    .from(getActivity());
                            LinearLayout layout = new LinearLayout(
                                    getActivity());
                            LinearLayout.LayoutParams ltp;
                            for (int i = 0; i < tjguidlist.size(); i++) {
                                View itemView = mLayoutInflater.inflate(
                                        R.layout.item_tejia, null);
                                ImageView imageView = (ImageView) itemView
                                        .findViewById(R.id.img_category_grid);
                                // Each offer card is sized at a fixed 170 by 205 pixels, not
                                // density-independent units.
                                ltp = new LinearLayout.LayoutParams(170, 205);
                                itemView.setLayoutParams(ltp);


                                TextView txtprice = (TextView) itemView.findViewById(R.id.textView4);
                                TextView txtoldprice = (TextView) itemView.findViewById(R.id.textView3);

                                TextView tv_category_grid = (TextView) itemView
                                        .findViewById(R.id.tv_category_grid);
                                tv_category_grid.setText(tjguidlist.get(i).getGoodsName());
                                // Setting the flag with a bitwise OR adds strike-through to the
                                // original price while keeping the paint's other flags.
                                txtoldprice.getPaint().setFlags(
                                        txtoldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
                                txtoldprice.setText(NumberUtils
                                        .formatPrice(tjguidlist.get(i)
                                                .getGoodsPrice()));

                                txtprice.setText("￥:" + tjguidlist.get(i)
                                        .getSaleprice());
                                bitmapUtils.display(imageView, "http://mall.example:10101"
                                        + tjguidlist.get(i).getGoodsImg());

                                // The loop index is copied into a final local so each card's click
                                // listener opens its own goods entry.
                                final int m = i;
                                try {
                                    imageView
                                            .setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    Intent intent = new Intent(
                                                            getActivity(),
                                                            DetailActivity.class);

                                                    GoodsInfo info = tjguidlist
                                                            .get(m);
                                                    info.setGoodsIcon(info
                                                            .getGoodsImg());

                                                    intent.putExtra("goodsinfo_to_detail", info);
                                                    startActivity(intent);

                                                }
                                            });
                                } catch (Exception e) {
                                }
                                tjpageViews.add(itemView);
                            }



                            if (tjGuidePageAdapter != null) {
                                tjGuidePageAdapter.notifyDataSetChanged();
                            } else {
                                tjGuidePageAdapter = new TjGuidePageAdapter();
                            }


                            // Setting the adapter again makes the pager drop its cached pages and
                            // instantiate the freshly built views.
                            tjviewPager.setAdapter(tjGuidePageAdapter);

                            // Clearing isStop re-arms the banner loop; istj then lets only the
                            // first successful load continue to start the thread, while later
                            // loads return here.
                            isStop = false;
                            if (istj) {
                                return;
                            } else {
                                istj = true;
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            return;
                        }
                        // advances the banner every three seconds until stopped
                        try {
                            // The thread only sleeps and sends messages; the page change itself
                            // happens in bannerHandler on the thread that owns the views. It stops
                            // when isStop turns true.
                            new Thread(new Runnable() {
                                public void run() {
                                    while (!isStop) {
                                        try {
                                            Thread.sleep(3000L);
                                            Message message = bannerHandler
                                                    .obtainMessage();
                                            message.what = 1;
                                            bannerHandler.sendMessage(message);
                                        } catch (Exception e) {
                                        }

                                    }

                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        try {
                            ToastUtils.showToast(getActivity(), "网络不给力");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private ViewPager tjviewPager;
    private ArrayList<View> tjpageViews;
    /**
     * Handles the banner thread's tick by moving the top pager forward one page, wrapping with the
     * modulo. Example: with 4 banners and page 3 showing, (1 + 3) % 4 selects page 0. With no
     * banners the modulo throws and the catch just logs it.
     */
    final Handler bannerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1)
                    viewPager
                            .setCurrentItem((1 + viewPager.getCurrentItem())
                                    % guidlist.size());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Uses reflection to replace ViewPager's private mScroller field with a FixedSpeedScroller, so
     * page changes animate with that scroller's timing. If the field can't be found or set, the
     * exceptions are ignored and the default scroller stays.
     */
    private void setViewPagerScrollSpeed() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(
                    viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Loads the top banner entries and rebuilds both the banner pages and the indicator dots from
     * them.
     */
    public void getGuideImgs() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("vid", IntelComInfo.orgcode2);

        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "http://mall.example:10101/shopping/getFourNewsTop.jhtml",
                params, new RequestCallBack<String>() {
                    public void onStart() {
                    }

                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        JSONObject object = null;
                        try {
                            Log.v("logs", responseInfo.result);
                            object = new JSONObject(responseInfo.result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {

                            pageViews.clear();
                            viewPager.removeAllViews();
                            // After clearing, the field is pointed at a new list; GuidePageAdapter
                            // reads pageViews on every call, so it sees the new list.
                            pageViews = new ArrayList<View>();
                            guidlist.clear();

                            JSONArray arr = object.getJSONArray("infos");
                            for (int m = 0; m < arr.length(); m++) {
                                JSONObject temp = (JSONObject) arr.get(m);
                                GoodsInfo goodsInfo = new GoodsInfo();
                                goodsInfo.setGoodsImg(temp.getString("titleImg"));
                                goodsInfo.setGoodsName(temp.getString("title"));
                                // The id is optional here; a missing id leaves it unset and the
                                // entry is still added.
                                try {
                                    goodsInfo.setGoodsId(temp.getString("id"));
                                } catch (Exception e) {
                                }
                                guidlist.add(goodsInfo);
                            }

                            LinearLayout.LayoutParams ltp;
                            for (int i = 0; i < guidlist.size(); i++) {

                                // Each banner page is a LinearLayout wrapping an ImageView that
                                // fills it and is center-cropped, so images of any ratio cover the
                                // whole page.
                                LinearLayout layout = new LinearLayout(getActivity());
                                ltp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);


                                ImageView imageView = new ImageView(getActivity());

                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                bitmapUtils.display(imageView, "http://mall.example:10101"
                                        + guidlist.get(i).getGoodsImg());

                                layout.addView(imageView, ltp);

                                final int m = i;
                                try {
                                    // Only entries whose id parses to a positive integer become
                                    // clickable; a missing or non-numeric id throws inside this
                                    // try and the page gets no listener.
                                    if (Integer
                                            .parseInt(guidlist.get(i).getGoodsId()) > 0) {
                                        imageView
                                                .setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                        // The click opens BagAboutAct with a page address
                                                        // built from the server host and the entry's id,
                                                        // plus the entry's title as goodsname.
                                                        Intent intent = new Intent(
                                                                getActivity(),
                                                                BagAboutAct.class);
                                                        intent.putExtra(
                                                                "url",
                                                                "http://mall.example:10101/iworld/"
                                                                        + guidlist
                                                                        .get(m)
                                                                        .getGoodsId()
                                                                        + ".jhtml");
                                                        intent.putExtra(
                                                                "goodsname",
                                                                guidlist.get(m)
                                                                        .getGoodsName());
                                                        startActivity(intent);
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                }
                                pageViews.add(layout);
                            }

                            group = (ViewGroup) AmHomeFragement.this.layout
                                    .findViewById(R.id.viewGroup);
                            viewPager = (ViewPager) AmHomeFragement.this.layout
                                    .findViewById(R.id.guidePages);


                            group.removeAllViews();
                            // One dot is made per page; the first starts highlighted with d2,
                            // matching the pager's initial page 0, and the rest use d1.
                            imageViews = new ImageView[pageViews.size()];

                            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // All dots share this one params object, giving each a 10 pixel left
                            // gap.
                            margin.setMargins(10, 0, 0, 0);

                            for (int i = 0; i < pageViews.size(); i++) {
                                imageView = new ImageView(getActivity());
                                imageView.setLayoutParams(new LinearLayout.LayoutParams(15, 15));
                                imageViews[i] = imageView;
                                if (i == 0) {
                                    imageViews[i]
                                            .setBackgroundResource(R.drawable.d2);
                                } else {
                                    imageViews[i]
                                            .setBackgroundResource(R.drawable.d1);
                                }

                                group.addView(imageViews[i], margin);
                            }


                            // A new adapter instance is set on each load, which resets the pager
                            // to page 0 in line with the first dot.
                            viewPager.setAdapter(new GuidePageAdapter());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        try {
                            mGridAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ToastUtils.showToast(getActivity(), "网络不给力");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Serves the prepared banner views by position; each page object is the view itself, so
     * isViewFromObject is an identity check.
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Like GuidePageAdapter but for the offer strip; the count comes from tjguidlist while the
     * views come from tjpageViews, which getTejia keeps equal in length.
     */
    class TjGuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tjguidlist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(tjpageViews.get(position));

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(tjpageViews.get(position));
            return tjpageViews.get(position);
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Marks the selected page's dot with d2 and every other dot with d1; it assumes imageViews
         * has one entry per page.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.d2);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.d1);
                }
            }
        }

    }

    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
    ArrayList<GoodsInfo> guidlist = new ArrayList<GoodsInfo>();
    ArrayList<GoodsInfo> tjguidlist = new ArrayList<GoodsInfo>();

    private LinearLayout lid;

    /**
     * getItem and getItemId are not used for lookups; click handling indexes goodsList directly.
     */
    class CategoryGridAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Recycles row views through the holder stored in the view tag, so the layout is inflated
         * and searched only when the grid has no old view to reuse.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            GridViewHolder holder = null;
            if (view == null) {
                holder = new GridViewHolder();
                view = getActivity().getLayoutInflater().inflate(
                        R.layout.item_category_gridnew, null);

                holder.imgCategoryGrid = (ImageView) view
                        .findViewById(R.id.img_category_grid);
                holder.tvCategoryGrid = (TextView) view
                        .findViewById(R.id.tv_category_grid);
                holder.tvPrice = (TextView) view.findViewById(R.id.textView4);
                view.setTag(holder);
            } else {
                holder = (GridViewHolder) view.getTag();
            }
            holder.tvCategoryGrid.setText(goodsList.get(position).getGoodsName());
            holder.tvPrice
                    .setText("￥" + goodsList.get(position).getSaleprice());
            // Image paths from the server are relative and are prefixed with the server host
            // before loading.
            bitmapUtils.display(holder.imgCategoryGrid,
                    "http://mall.example:10101"
                            + goodsList.get(position).getGoodsImg());
            return view;
        }
    }

    class GridViewHolder {

        ImageView imgCategoryGrid;
        TextView textView, tvCategoryGrid, tvPrice, textView5;
    }

    /**
     * Records the scroll offset on every move event so the position can be restored later;
     * returning false leaves the touch for the scroll view to handle normally.
     */
    private class TouchListenerImpl implements View.OnTouchListener {


        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    lastScrollY = view.getScrollY();

                }
            }
            return false;
        }
    }

}
