/*
 * Shows a pull-to-refresh list of goods fetched page by page from a shop server by POST, and opens
 * a detail screen when a row is tapped. The first load in onCreate and every pull-down call
 * initData, which asks for page 1, resets page and replaces the contents of goodsList. A pull-up
 * calls loadMoreData, which asks for page + 1 and appends to goodsList. Both requests share
 * goodsList, page and the list widget's mode, and a refresh reply shorter than a full page turns
 * pull-up off. GoodsListAdapter draws goodsList through a ViewHolder and loads images with
 * bitmapUtils, which onCreate sets up before the list is built.
 */
package com.net.sordy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.net.sordy.utils.NumberUtils;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralverex.gouwuapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListForNewActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Wraps mListView. Its mode decides whether only pull-down, or both pull-down and pull-up, are
     * offered to the user.
     */
    PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private GoodsListAdapter mListAdapter;

    private boolean isSortUp;




    /**
     * Rows the adapter draws. initData replaces its contents and loadMoreData appends to it, and
     * every change is followed by notifyDataSetChanged so the ListView stays in step with it.
     */
    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
    private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();

    private int durationRotate = 700;
    private int durationAlpha = 500;

    private int mLastFirstPosition;
    private boolean isGlobalMenuShow;
    private int menuSize;

    private CategoryItem item;

    private ImageView mImgOverlay;
    private View mLayoutGlobalMenu;
    private ImageView mImgGlobal;
    private TextView mTvPrice;
    private TextView mTvSaleVolume;
    private ImageView mImgPrice;
    private ImageView mImgMenu;
    private ProgressBar mProgressBar;

    private boolean isGrid;
    private ImageView mImgGlobalList;
    private TextView mTvPriceList;
    private TextView mTvSaleVolumeList;
    private ImageView mImgPriceList;
    private ImageView mImgMenuList;
    private ImageView mImgGlobalGrid;
    private TextView mTvPriceGrid;
    private TextView mTvSaleVolumeGrid;
    private ImageView mImgPriceGrid;
    private ImageView mImgMenuGrid;

    /**
     * Set up in onCreate and used by the adapter for every row image.
     */
    public BitmapUtils bitmapUtils;

    ImageView img_back;
    /**
     * Number of the last page merged into goodsList.
     */
    private int page = 1;
    private int pagecount = 20;

    /**
     * Loads page 1 and replaces every row with the reply. The mode chosen here decides whether the
     * next pull-up can call loadMoreData.
     */
    private void initData()
    {
        RequestParams params = new RequestParams();
        // The pageSize sent here is the same IntelComInfo.pagesize that the reply length is
        // checked against below.
        params.addBodyParameter("vid", IntelComInfo.orgcode2);
        params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");
        params.addBodyParameter("pageNo","1");
        params.addBodyParameter("type","1");
        // page is reset when the request is sent, not when the reply arrives, so a pull-up after a
        // failed refresh still asks for page 2.
        page=1;

        HttpUtils http = new HttpUtils();
        // Timeout in milliseconds: 60 * 1000 = 60000, one minute.
        http.configTimeout(60*1000);
        http.send(HttpRequest.HttpMethod.POST,
                "http://shop.example:10101/shopping/getGoodsListByType.jhtml",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try{
                            // Closes the refresh header 200 ms later. The try keeps a failure here
                            // from stopping the parsing that follows.
                            mPullToRefreshListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            },200);

                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        JSONObject object = null;
                        try{
                            object= new JSONObject(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        try{
                            // If parsing failed, object is still null here and getInt throws. The
                            // catch below leaves the list as it was and shows the network toast. A
                            // code of 0 means the server has no items.
                            int code= object.getInt("code");
                            if(code==0)//没数据
                            {
                                // Clearing before the notify leaves the list empty on screen
                                // rather than showing the old rows.
                                goodsList.clear();
                                mListAdapter.notifyDataSetChanged();

                                ToastUtils.showToast(GoodsListForNewActivity.this,"暂时没有数据");


                            }else{
                                //有数据
                                goodsList.clear();
                                // The old rows were cleared before this array is read. If infos is
                                // missing, the catch shows an empty list; if one item is bad, it
                                // shows only the items read before it.
                                JSONArray arr = object.getJSONArray("infos");

                                //初始化这个刷新控件
                                if(arr.length()%IntelComInfo.pagesize!=0)
                                {
                                    // A count that is not a multiple of pagesize is taken as the
                                    // last page. With pagesize 10, 7 items give 7 % 10 = 7, so
                                    // pull-up is switched off; 10 items, or an empty array, give 0
                                    // and the else branch offers both.
                                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }else{
                                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                }

                                // Each entry must hold id, img, price, saleprice, title,
                                // salecount, is_new and is_tejia. A missing key throws
                                // JSONException, and a non-object entry makes the cast throw, and
                                // either one ends the loop in the catch.
                                for(int m=0;m<arr.length();m++)
                                {
                                    JSONObject temp = (JSONObject)arr.get(m);
                                    GoodsInfo goodsInfo=new GoodsInfo();

                                    // The numeric id is kept as a String.
                                    goodsInfo.setGoodsId(""+temp.getInt("id"));
                                    goodsInfo.setGoodsImg(temp.getString("img"));
                                    goodsInfo.setGoodsPrice(temp.getDouble("price"));
                                    goodsInfo.setSaleprice(temp.getString("saleprice"));
                                    goodsInfo.setGoodsName(temp.getString("title"));
                                    goodsInfo.setSalecount(temp.getInt("salecount"));
                                    goodsInfo.setIs_new(temp.getInt("is_new"));
                                    goodsInfo.setIs_tejia(temp.getInt("is_tejia"));

                                    goodsList.add(goodsInfo);

                                }

                                mListAdapter.notifyDataSetChanged();

                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                            // Notifying here shows whatever goodsList holds at the moment of the
                            // error, which can be empty or a partial page.
                            mListAdapter.notifyDataSetChanged();
                            ToastUtils.showToast(GoodsListForNewActivity.this,"网络不给力");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        try{
                            mPullToRefreshListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            },200);

                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        try{
                            ToastUtils.showToast(GoodsListForNewActivity.this, "网络不给力" + msg);
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Asks for the page after page and appends its items to goodsList. The rows already loaded are
     * never cleared here.
     */
    private void loadMoreData()
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("vid", IntelComInfo.orgcode2);
        params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");
        // Same vid and type as initData, so the pages follow the same listing.
        params.addBodyParameter("type","1");




        params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");
        // page is reset to 1 by initData and raised only once the next page has arrived, so the
        // pages asked for after a refresh run 2, 3, 4 and so on, and a failed or empty pull asks
        // for the same page again.
        params.addBodyParameter("pageNo",""+(page+1));


        HttpUtils http = new HttpUtils();
        http.configTimeout(60*1000);
        http.send(HttpRequest.HttpMethod.POST,
                "http://shop.example:10101/shopping/getGoodsListByType.jhtml",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try{
                            mPullToRefreshListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            },200);

                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        JSONObject object = null;
                        try{
                            object= new JSONObject(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        try{
                            // A reply that failed to parse leaves object null. Like any other
                            // error in this block, it goes to the catch at the end, which
                            // refreshes the list and shows no toast.
                            int code= object.getInt("code");
                            if(code==0)//没数据
                            {
                                // Code 0 means there is no further page, so goodsList and page
                                // stay as they were. onRefreshComplete is scheduled a second time
                                // below.
                                mListAdapter.notifyDataSetChanged();

                                ToastUtils.showToast(GoodsListForNewActivity.this,"没有更多了");

                                try{
                                    mPullToRefreshListView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPullToRefreshListView.onRefreshComplete();
                                        }
                                    },200);

                                }catch(Exception e)
                                {
                                    e.printStackTrace();
                                }


                            }else{
                                //有数据
                                JSONArray arr = object.getJSONArray("infos");
                                // page is raised before the items are read, so if an item fails,
                                // this page still counts as loaded and the items read before it
                                // stay in goodsList.
                                page+=1;

                                //初始化这个刷新控件
                                if(arr.length()%IntelComInfo.pagesize==0)
                                {
                                    // Only a full page sets both modes. A short page leaves the
                                    // mode as it was, whereas initData switches to pull-down only.
                                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                }



                                // New items go after the existing ones, so the positions of rows
                                // already shown do not change.
                                for(int m=0;m<arr.length();m++)
                                {
                                    JSONObject temp = (JSONObject)arr.get(m);
                                    GoodsInfo goodsInfo=new GoodsInfo();

                                    goodsInfo.setGoodsId(""+temp.getInt("id"));
                                    goodsInfo.setGoodsImg(temp.getString("img"));
                                    goodsInfo.setGoodsPrice(temp.getDouble("price"));
                                    goodsInfo.setSaleprice(temp.getString("saleprice"));
                                    goodsInfo.setGoodsName(temp.getString("title"));
                                    goodsInfo.setSalecount(temp.getInt("salecount"));
                                    goodsInfo.setIs_new(temp.getInt("is_new"));
                                    goodsInfo.setIs_tejia(temp.getInt("is_tejia"));

                                    goodsList.add(goodsInfo);

                                }

                                mListAdapter.notifyDataSetChanged();

                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                            // Errors on loading more are silent apart from the list refresh.
                            mListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        try{
                            mPullToRefreshListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullToRefreshListView.onRefreshComplete();
                                }
                            },200);

                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        try{
                            ToastUtils.showToast(GoodsListForNewActivity.this, "网络不给力" + msg);
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * The order matters here: the list widget has to be looked up by initListView before the
     * refresh calls below use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list_new);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 默认软键盘关闭
        initGoods();

        // Images are cached under a folder in external storage. load_logo is shown both while an
        // image loads and when it fails.
        bitmapUtils =
                BitmapHelp.getBitmapUtils(getApplicationContext(),
                        Environment.getExternalStorageDirectory() + "/exampleshop/");
        // 设置图片下载期间显示的图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
        // 设置图片路径显示出错时显示的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, which halves the
        // memory each image takes.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

        // 开启磁盘缓存功能
        bitmapUtils.configDiskCacheEnabled(true);


        initView();
        setOnListener();
        initListView();


        // Shows the refresh header, with both pull directions allowed, while the first initData is
        // still in flight.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 显示刷新动画
        mPullToRefreshListView.setRefreshing(true);

        initData();
        // Pull-down reloads from page 1, and pull-up asks for the next page.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData();
            }
        });

        // getLoadingLayoutProxy(false, true) reaches only the end layout, so these labels change
        // the pull-up footer and leave the pull-down header as it is.
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉加载更多");// 刚上拉时，显示的提示
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "加载中");// 刷新时
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "松开加载更多");// 上拉达到一定距离时，显示的提示
    }

    private void initGoods() {
    }

    private void setOnListener() {
        // Routes taps on the back image to this activity's onClick.
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隐藏软件盘
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }


                mPullToRefreshListView.onRefreshComplete();
                mPullToRefreshListView.setRefreshing();
                // 下载网络数据
                initData();

            }
        });

    }

    /**
     * Connects the adapter to the inner ListView and opens the detail screen when a row is tapped.
     */
    private void initListView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListAdapter = new GoodsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The inner ListView counts one header row ahead of the goods, so the goods
                    // index is position - 1. A tap outside that range throws, and the empty catch
                    // ignores it.
                    GoodsInfo info = goodsList.get(position - 1);
                    // Copies the image path into the icon field before the object is handed to the
                    // detail screen.
                    info.setGoodsIcon(info.getGoodsImg());
                    gotoDetail(info);
                } catch (Exception e) {

                }
            }
        });
    }

    private void gotoDetail(GoodsInfo info) {
        // GoodsInfo travels as an Intent extra under the key goodsinfo_to_detail, so it has to be
        // Serializable or Parcelable.
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("goodsinfo_to_detail", info);
        startActivity(intent);
    }

    /**
     * Draws one row per entry in goodsList. Positions here start at 0 and do not include the
     * header row.
     */
    class GoodsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_goods_list_list, null);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) view.findViewById(R.id.img_icon);
                holder.imgVip = (ImageView) view.findViewById(R.id.img_icon_vip);
                holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
                holder.txtoldprice = (TextView) view.findViewById(R.id.textView6);

                holder.tvNum = (TextView) view.findViewById(R.id.tv_num);
                // The holder is stored on the row, so a recycled row skips the findViewById
                // lookups.
                view.setTag(holder);


            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            GoodsInfo goodsInfo = goodsList.get(position);
            holder.tvTitle.setText(goodsInfo.getGoodsName());
            // The shown price is the saleprice string from the server, prefixed with the yuan
            // sign.
            holder.tvPrice.setText("￥"+goodsInfo.getSaleprice());
            holder.tvNum.setText(goodsInfo.getSalecount()+"人");
            // The image URL is IntelComInfo.imgurString followed by the item's img path.
            bitmapUtils.display(holder.imgIcon,
                    IntelComInfo.imgurString+goodsInfo.getGoodsImg());


            // Items with is_tejia equal to 1 show the badge and the old price, formatted from
            // getGoodsPrice.
            if(goodsInfo.getIs_tejia()==1)
            {
                holder.imgVip.setVisibility(View.VISIBLE);
                holder.txtoldprice.setVisibility(View.VISIBLE);

                holder.txtoldprice.setText(NumberUtils.formatPrice(goodsInfo.getGoodsPrice()));
                //删除线
                holder.txtoldprice.getPaint().setFlags(holder.txtoldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{

                // Both branches set visibility because rows are reused, so a row never keeps the
                // badge of the item it showed before. INVISIBLE keeps the space these views take
                // in the layout.
                holder.imgVip.setVisibility(View.INVISIBLE);
                holder.txtoldprice.setVisibility(View.INVISIBLE);

            }


            return view;
        }
    }

    /**
     * Caches the views of one row so getView can fill them without looking them up again.
     */
    class ViewHolder {
        ImageView imgIcon;
        ImageView imgVip;

        TextView txtoldprice;

        TextView tvTitle;
        TextView tvPrice;
        TextView tvNum;
        TextView tvPercent;
    }


    /**
     * A tap on the back image closes this screen.
     */
    @Override public void onClick(View v) {
        switch (v.getId())
        { case R.id.img_back:
            finish();
            break;
        }
    }
}
