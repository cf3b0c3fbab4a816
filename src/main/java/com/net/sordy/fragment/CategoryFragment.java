/*
 * Shows the category tab. onCreateView builds a ListView over categoryList, and initData fills
 * that list from a POST whose JSON answer carries a code and an infos array of id/title objects.
 * The adapter reads categoryList directly, so the answer handler only refills the list and calls
 * notifyDataSetChanged. A row tap passes the CategoryItem at that position to GoodsListActivity.
 * categoryList belongs to the fragment rather than to the view, so when the view is built again
 * the loaded rows show without asking the server again.
 */
package com.net.sordy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.GoodsListActivity;
import com.net.sordy.bean.CategoryItem;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralverex.gouwuapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类页：从服务器取分类列表，点击进入该分类的商品列表（GoodsListActivity，extra "category_menu"）。
 */
public class CategoryFragment extends Fragment {

	private View layout;
	private ListView mListView;
	private CategoryListAdapter mAdapter;
	/**
	 * Shared by the adapter, the click listener and the answer handler; a row's position is its
	 * index here, since the list gets no header rows.
	 */
	private ArrayList<CategoryItem> categoryList = new ArrayList<CategoryItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_category, container, false);
		mListView = (ListView) layout.findViewById(R.id.listView_category);
		mAdapter = new CategoryListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsListActivity.class);
				// The item goes into the Intent as a Serializable extra under "category_menu", the
				// key the goods list reads it back with.
				intent.putExtra("category_menu", categoryList.get(position));
				startActivity(intent);
			}
		});
		// Only a view created while the list is still empty loads, so a failed load is tried again
		// the next time the view is built.
		if (categoryList.isEmpty()) {
			initData();
		}
		return layout;
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("vid", IntelComInfo.orgcode2);
		HttpUtils http = new HttpUtils();
		// A 60 s timeout, after which onFailure runs.
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"http://mall.example:10101/shopping/getCategoryList.jhtml",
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
							Log.v("分类列表", responseInfo.result);
							JSONObject object = new JSONObject(responseInfo.result);
							// Any code other than 1 leaves the list as it was and shows the
							// no-data toast.
							if (object.getInt("code") == 1) {
								JSONArray arr = object.getJSONArray("infos");
								// Cleared only after a good answer, so a reload replaces rows
								// instead of appending them again; an answer with 4 infos leaves
								// exactly 4 rows.
								categoryList.clear();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject temp = arr.getJSONObject(i);
									CategoryItem item = new CategoryItem();
									item.setId(temp.getInt("id"));
									item.setTitle(temp.getString("title"));
									categoryList.add(item);
								}
								// Without this the ListView keeps its old count and never shows
								// the new rows.
								mAdapter.notifyDataSetChanged();
							} else {
								ToastUtils.showToast(getActivity(), "暂时没有数据");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Timeouts and connection errors both end here.
						ToastUtils.showToast(getActivity(), "网络不给力");
					}
				});
	}

	/**
	 * An inner class, so it reads the fragment's categoryList rather than a copy.
	 */
	class CategoryListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, the same value onItemClick receives as id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused and only its title is rebound.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_category_list, parent, false);
			}
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_category_list);
			tvTitle.setText(categoryList.get(position).getTitle());
			return view;
		}
	}
}
