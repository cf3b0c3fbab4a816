/*
 * Shows a pull-to-refresh list of goods that match the text in the search box, and opens a detail
 * screen when a row is tapped. initData and loadMoreData both POST the query, the user name and
 * the page size to the same endpoint, then parse the JSON reply into GoodsInfo objects. initData
 * replaces goodsList with page 1, and loadMoreData appends the next page to it. goodsList is the
 * one list shared by both loaders, the adapter and the click handler, and each loader change is
 * followed by notifyDataSetChanged. initData turns pull-up off after a short first page.
 */
package com.net.sordy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.CategoryItem;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.NumberUtils;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralverex.gouwuapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search results screen. It loads the first page for the text in edtsearch when opened, on a
 * search tap or on pull-down, and appends the next page on pull-up.
 */
public class SearchGoodsListActivity extends FragmentActivity implements OnClickListener {
    private ListView mListView;
    private View mLayoutGlobalMenu;
    private boolean isSortUp, isGlobalMenuShow, isGrid;
    private ImageView mImgPrice, mImgMenu, mImgGlobal;
    private ImageView mImgPriceList, mImgMenuList, mImgGlobalList;
    private ImageView mImgPriceGrid, mImgMenuGrid, mImgGlobalGrid;
    private TextView mTvPrice, mTvSaleVolume;
    private TextView mTvPriceList, mTvSaleVolumeList;
    private TextView mTvPriceGrid, mTvSaleVolumeGrid;
    private ImageView mImgOverlay;
    private View mOverlayHeader;
    private ProgressBar mProgressBar;
    /**
     * Adapter over goodsList. It is created in initListView, which the network callbacks rely on
     * before they call notifyDataSetChanged.
     */
    private GoodsListAdapter mListAdapter;
    /**
     * Configured once in onCreate and used by the adapter to load each row's image.
     */
    public BitmapUtils bitmapUtils;

    private int durationRotate = 700, durationAlpha = 500;
    /**
     * Rows shown by the list. initData clears and refills it, loadMoreData appends to it, and the
     * adapter and click handler read it by index. Each change made by a loader is followed by
     * notifyDataSetChanged, so the list never draws with a stale count.
     */
    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
    private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();
    private int mLastFirstPosition;
    /**
     * page holds the last page number loaded. initData resets it to 1, and loadMoreData
     * increments it once the next page has arrived.
     */
    private int page = 1, pagecount = 20;
    private int menuSize;
    ImageView img_search;

    /**
     * Wraps the ListView and owns the pull header and footer. Both loaders end its refresh state
     * and switch its pull mode.
     */
    PullToRefreshListView mPullToRefreshListView;

    private CategoryItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        findViewById(R.id.txt_pingpai).setVisibility(View.GONE);
        // Opens the screen with the soft keyboard hidden, even though the search box can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Puts one fixed entry in goodsList, so the list has a row before any reply. The first
        // reply that reaches goodsList.clear() removes it.
        initGoods();

        // Image loader with its disk cache in a sordygouwu folder on external storage. The same
        // drawable covers both the loading and the failed state. RGB_565 uses 2 bytes per pixel
        // instead of 4 and has no alpha channel.
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(),Environment.getExternalStorageDirectory() + "/sordygouwu/");
        bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);

        // initView must run before initData, which reads the query from edtsearch. initListView
        // must run before any call on mPullToRefreshListView.
        initView();
        setOnListener();
        initListView();

        // Ends any refresh state and allows pulling from both ends. It then shows the refreshing
        // header while the first page loads, and initData further down sends the request.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshListView.setMode(Mode.BOTH);
        mPullToRefreshListView.setRefreshing(true);

        // No editor action listener is set, so the keyboard's action key does not search. Searches
        // start only from img_search or from a pull.
        edtsearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        try {
            // The caller may pass the search text under the same key that gotoDetail uses for a
            // GoodsInfo. An extra that is not a String throws ClassCastException, which is
            // swallowed, so the box keeps its layout text and the search runs with that.
            edtsearch.setText((String) getIntent().getSerializableExtra("goodsinfo_to_detail"));
        } catch (Exception ex) {

        }
        initData();
        // Pull-down reloads page 1 and pull-up asks for the next page. Both read the box text at
        // the moment of the pull.
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                SearchGoodsListActivity.this.initData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                SearchGoodsListActivity.this.loadMoreData();

            }
        });
        // getLoadingLayoutProxy(false, true) targets only the footer. These labels (pull up to
        // load more, loading, release to load more) change the pull-up texts and leave the
        // header's default texts.
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
    }

    private EditText edtsearch;

    /**
     * Requests page 1 for the current box text and replaces goodsList with the reply. page is
     * reset to 1 when the request is sent, not when the reply arrives, so a pull-up made while
     * this request is in flight asks for page 2.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        // When no user name is cached, DBUtils.getUserInfo is asked to fill IntelComInfo and the
        // name is checked again. If it is still null or empty, a fixed digit string is sent in its
        // place. In both cases orgcode is appended.
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            params.addBodyParameter("username", "123456789" + IntelComInfo.orgcode);
        } else {
            params.addBodyParameter("username", IntelComInfo.username + IntelComInfo.orgcode);
        }
        // The page size comes from IntelComInfo.pagesize, the same value the reply length is
        // tested against below. pagecount is not sent.
        params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");
        params.addBodyParameter("pageNo", "1");
        params.addBodyParameter("qname", edtsearch.getText().toString() + "");
        page = 1;
        HttpUtils http = new HttpUtils();
        // 60 000 ms, so a stalled request keeps the header refreshing for up to a minute before
        // onFailure ends it.
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST,
                "http://shop.example:10101/shopping/getGoodsListByname.jhtml",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // Posts onRefreshComplete to the list's view to run 200 ms later, so
                            // the header closes whatever the reply contains.
                            mPullToRefreshListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // If the body is not JSON, object stays null. The getInt below then throws
                        // a NullPointerException into the outer catch, which shows the
                        // weak-network toast and leaves goodsList as it was.
                        JSONObject object = null;
                        try {
                            object = new JSONObject(responseInfo.result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // code 0 means no results: the list is emptied, including the
                            // initGoods entry, and a no-data toast is shown. Any other code is
                            // read as success and must carry an infos array.
                            if (object.getInt("code") == 0) {
                                goodsList.clear();
                                mListAdapter.notifyDataSetChanged();
                                ToastUtils.showToast(SearchGoodsListActivity.this,"暂时没有数据");
                            } else {
                                goodsList.clear();
                                JSONArray arr = object.getJSONArray("infos");

                                // A full page (10, 20, ...) may have more behind it, so pull-up
                                // stays enabled. A short page, such as 7 items, turns pull-up off.
                                // An empty array counts as a full page and keeps both directions.
                                if (arr.length() % IntelComInfo.pagesize != 0) {
                                    mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
                                } else {
                                    mPullToRefreshListView.setMode(Mode.BOTH);
                                }

                                // A missing or mistyped field throws out of the loop into the
                                // catch below. Later entries are then dropped, and the catch
                                // tells the list of the entries already added.
                                for (int m = 0; m < arr.length(); m++) {
                                    // An element that is not an object throws ClassCastException,
                                    // which is handled like a missing field.
                                    JSONObject temp = (JSONObject) arr.get(m);

                                    GoodsInfo goodsInfo = new GoodsInfo();
                                    // The numeric id is stored as a String.
                                    goodsInfo.setGoodsId(temp.getInt("id") + "");
                                    goodsInfo.setGoodsImg(temp.getString("img"));
                                    // 商品价格,取一个saleprice数，先存一下原价吧
                                    goodsInfo.setGoodsPrice(temp.getDouble("price"));

                                    goodsInfo.setGoodsName(temp.getString("title"));
                                    goodsInfo.setSalecount(temp.getInt("salecount"));
                                    // saleprice keeps the server's string and is shown with a ￥
                                    // prefix. price appears only as the struck-through old price,
                                    // and only when is_tejia is 1.
                                    goodsInfo.setSaleprice(temp.getString("saleprice"));
                                    goodsInfo.setIs_new(temp.getInt("is_new"));
                                    goodsInfo.setIs_tejia(temp.getInt("is_tejia"));
                                    goodsList.add(goodsInfo);
                                }

                                // The clear above and the refill reach the screen together here,
                                // so the list never shows an empty state in between.
                                mListAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Reached by a null object, a missing code or infos, or a bad entry.
                            // Whatever the cause, the toast text says the network is weak.
                            e.printStackTrace();
                            mListAdapter.notifyDataSetChanged();
                            ToastUtils.showToast(SearchGoodsListActivity.this, "网络不给力");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        try {
                            mPullToRefreshListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception ex) {
                            try {
                                ex.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            ToastUtils.showToast(SearchGoodsListActivity.this, "网络不给力" + msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Requests the next page and appends it to goodsList. Example: after initData page is 1, so
     * the first pull-up sends pageNo 2 and the next sends 3. page is increased only once the
     * requested page has arrived, so a failed or empty pull asks for the same page again.
     */
    private void loadMoreData() {
        RequestParams params = new RequestParams();
        // Same user name fallback as initData.
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            DBUtils.getUserInfo();
        }
        if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
            params.addBodyParameter("username", "123456789" + IntelComInfo.orgcode);
        } else {
            params.addBodyParameter("username", IntelComInfo.username + IntelComInfo.orgcode);
        }
        params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");

        params.addBodyParameter("pageNo", (page + 1) + "");
        // The query is read again here, so it is the box text at the moment of the pull, not the
        // text that produced the pages already loaded.
        params.addBodyParameter("qname", edtsearch.getText().toString() + "");

        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST,
                "http://shop.example:10101/shopping/getGoodsListByname.jhtml",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            mPullToRefreshListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A body that is not JSON leaves object null. The getInt below then throws
                        // into the catch, which only refreshes the list, so nothing is added and
                        // page is unchanged.
                        JSONObject object = null;
                        try {
                            object = new JSONObject(responseInfo.result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // code 0 means there is no further page: nothing is added, page is
                            // unchanged and a no-more toast is shown. The pull mode is not changed
                            // here, so pull-up stays available.
                            if (object.getInt("code") == 0) {
                                mListAdapter.notifyDataSetChanged();
                                ToastUtils.showToast(SearchGoodsListActivity.this, "没有更多了");
                                try {
                                    mPullToRefreshListView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPullToRefreshListView.onRefreshComplete();
                                        }
                                    }, 200);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                JSONArray arr = object.getJSONArray("infos");
                                // page advances before the entries are parsed. A page that fails
                                // part way still counts as loaded, and the next pull asks for the
                                // page after it.
                                page++;
                                // Only a full page sets BOTH. A short page leaves the mode as it
                                // was, so unlike initData this path never turns pull-up off.
                                if (arr.length() % IntelComInfo.pagesize == 0) {
                                    mPullToRefreshListView.setMode(Mode.BOTH);
                                }

                                for (int m = 0; m < arr.length(); m++) {
                                    JSONObject temp = (JSONObject) arr.get(m);

                                    GoodsInfo goodsInfo = new GoodsInfo();
                                    goodsInfo.setGoodsId(temp.getInt("id") + "");
                                    goodsInfo.setGoodsImg(temp.getString("img"));
                                    // 商品价格,取一个saleprice数，先存一下原价吧
                                    goodsInfo.setGoodsPrice(temp.getDouble("price"));

                                    goodsInfo.setGoodsName(temp.getString("title"));
                                    goodsInfo.setSalecount(temp.getInt("salecount"));
                                    goodsInfo.setSaleprice(temp.getString("saleprice"));
                                    goodsInfo.setIs_new(temp.getInt("is_new"));
                                    goodsInfo.setIs_tejia(temp.getInt("is_tejia"));
                                    // Appended after the rows already shown, so existing rows keep
                                    // their positions.
                                    goodsList.add(goodsInfo);
                                }

                                mListAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Unlike initData, no toast is shown. Rows added before the error stay
                            // in the list and are displayed.
                            e.printStackTrace();
                            mListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        try {
                            mPullToRefreshListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            }, 200);
                        } catch (Exception ex) {
                            try {
                                ex.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            ToastUtils.showToast(SearchGoodsListActivity.this, "网络不给力" + msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Fills goodsList with a single fixed GoodsInfo before the adapter exists, and copies the same
     * references into goodsListCopy.
     */
    private void initGoods() {
        for (int i = 0; i < 1; i++) {
            goodsList.add(new GoodsInfo("20015", "", "", "", 57.8, "好评93%", 765, 0, 0));
        }
        goodsListCopy.addAll(goodsList);
    }

    private void setOnListener() {
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    /**
     * Binds the search box, closes the keyboard and wires img_search to restart the search.
     */
    private void initView() {
        mOverlayHeader = findViewById(R.id.overlayHeader);

        edtsearch = (EditText) findViewById(R.id.textView2);

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtsearch.getWindowToken(), 0); // 强制隐藏键盘

        img_search = (ImageView) findViewById(R.id.img_search);
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The decor view's window token is used to close the keyboard. peekDecorView
                // returns null when no decor view exists yet, hence the check.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // setRefreshing does nothing while a refresh is already showing. Ending the old
                // refresh first lets the header show again before initData sends a new page-1
                // request.
                mPullToRefreshListView.onRefreshComplete();
                mPullToRefreshListView.setRefreshing();
                initData();

            }
        });
    }

    /**
     * The adapter and the click listener go on the ListView inside PullToRefreshListView. That
     * inner list also holds the pull header as a row.
     */
    private void initListView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListAdapter = new GoodsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the header or footer gives an index outside goodsList, for example -1
                // for position 0. The exception is swallowed, so nothing opens.
                try {
                    // the pull-to-refresh header takes list position 0
                    GoodsInfo info = goodsList.get(position - 1);
                    // Copies the image path into the icon field, which the image gallery splits on
                    // "|", before the GoodsInfo is sent on.
                    info.setGoodsIcon(info.getGoodsImg());
                    gotoDetail(info);
                } catch (Exception ex) {
                }
            }

        });

    }

    /**
     * Sends the GoodsInfo to DetailActivity under goodsinfo_to_detail. ViewPagerActivity reads the
     * same key as a GoodsInfo, while onCreate here reads it as search text.
     */
    private void gotoDetail(GoodsInfo info) {
        Intent intent = new Intent();
        intent.setClass(this, DetailActivity.class);
        intent.putExtra("goodsinfo_to_detail", info);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only img_back is registered with this listener, so other ids do nothing.
        switch (v.getId()) {
        case R.id.img_back:
            this.finish();
            break;
        }
    }

    /**
     * Cached row views, stored in each row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView txtoldprice;
        ImageView imgIcon;
        ImageView imgVip;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvPercent;
        TextView tvNum;
    }

    /**
     * ListView Adapter
     *
     */
    class GoodsListAdapter extends BaseAdapter {

        /**
         * The row count comes straight from goodsList, so goodsList must not change without a
         * following notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values. The click handler reads goodsList itself
            // instead of using them.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated with no parent, so the layout parameters on the row's XML root are not
                // applied.
                v = getLayoutInflater().inflate(R.layout.item_goods_list_list, null);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) v.findViewById(R.id.img_icon);
                holder.imgVip = (ImageView) v.findViewById(R.id.img_icon_vip);
                holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
                holder.tvPrice = (TextView) v.findViewById(R.id.tv_price);
                holder.tvPercent = (TextView) v.findViewById(R.id.tv_percent);
                holder.txtoldprice = (TextView) v.findViewById(R.id.textView6);
                holder.tvNum = (TextView) v.findViewById(R.id.tv_num);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            // position here counts only this adapter's rows. The pull header sits outside it,
            // which is why the click handler subtracts one.
            GoodsInfo goodsInfo = goodsList.get(position);
            holder.tvTitle.setText(goodsInfo.getGoodsName());
            holder.tvPrice.setText("￥" + goodsInfo.getSaleprice());
            holder.tvPercent.setText(goodsInfo.getGoodsPercent());
            holder.tvNum.setText(goodsInfo.getSalecount() + "人");

            // The stored image value is a path appended to IntelComInfo.imgurString.
            bitmapUtils.display(holder.imgIcon, IntelComInfo.imgurString+goodsInfo.getGoodsImg());

            // is_tejia 1 shows the badge and the struck-through price. Any other value hides both
            // with INVISIBLE, which keeps their space so the row layout does not shift.
            if (goodsInfo.getIs_tejia() == 1) {
                holder.imgVip.setVisibility(View.VISIBLE);

                holder.txtoldprice.setVisibility(View.VISIBLE);
                holder.txtoldprice.setText(NumberUtils.formatPrice(goodsInfo.getGoodsPrice()));
                // The flag is OR-ed into the existing paint flags and is never cleared. A recycled
                // view only shows the text again when is_tejia is 1, where the strike is wanted.
                holder.txtoldprice.getPaint().setFlags(holder.txtoldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.imgVip.setVisibility(View.INVISIBLE);
                holder.txtoldprice.setVisibility(View.INVISIBLE);
            }

            return v;
        }

    }

}
