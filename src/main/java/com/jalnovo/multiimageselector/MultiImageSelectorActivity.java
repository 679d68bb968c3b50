/*
 * Lets the user pick up to three gallery images. initData loads every image path from the media
 * store, newest first, and paths passed in as default_list start out selected. The grid shows each
 * image with a check mark when it is selected, and a tap toggles it. The top bar action returns
 * the selected paths as select_result with RESULT_OK; back goes through onBackPressed and sets no
 * result here.
 */
package com.jalnovo.multiimageselector;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.widget.NewNormalTopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 从系统图库中选择多张图片,以路径列表(select_result)返回
 */
public class MultiImageSelectorActivity extends BaseActvity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 发表页面只有三个图片位
	 */
	private static final int MAX_COUNT = 3;

	private NewNormalTopBar topBar;
	private GridView gv;
	private ImageAdapter adapter;
	/**
	 * All gallery file paths, in grid order; a grid position indexes this list.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Selected paths in tap order; onItemClick never adds beyond MAX_COUNT.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_multi_image_selector);
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle("选择图片");
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setActionTextVisibility(true);
		topBar.setOnActionListener(this);
		gv = (GridView) findViewById(R.id.act_multi_image_selector_gv);
		gv.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// 默认选中的图片
		ArrayList<String> defaultList = getIntent().getStringArrayListExtra("default_list");
		if (defaultList != null) {
			// Defaults are added without a count check, so a longer list starts above the limit
			// and can only shrink.
			resultList.addAll(defaultList);
		}
		// 图库中的全部图片,最新的在前
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only column requested, which holds the file path.
				images.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter = new ImageAdapter();
		gv.setAdapter(adapter);
		showSelectedCount();
	}

	private void showSelectedCount() {
		// After two picks this shows "完成(2/3)".
		topBar.setActionText("完成(" + resultList.size() + "/" + MAX_COUNT + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = images.get(position);
		// A tap on a selected path always unselects it, even at the limit. A new path is added
		// only while fewer than three are selected; otherwise a toast warns and nothing is
		// redrawn.
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() < MAX_COUNT) {
			resultList.add(path);
		} else {
			Toast.makeText(this, "最多选择" + MAX_COUNT + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		adapter.notifyDataSetChanged();
		showSelectedCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.top_bar_action:
			Intent data = new Intent();
			data.putStringArrayListExtra("select_result", resultList);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled cell may be passed in, so every field below is reset for the new
				// position.
				convertView = View.inflate(MultiImageSelectorActivity.this, R.layout.list_item_multi_image_selector, null);
			}
			String path = images.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.list_item_multi_image_selector_img);
			View check = convertView.findViewById(R.id.list_item_multi_image_selector_check);
			BitmapManager.displayImageView(img, "file://" + path);
			// Visibility is set in both cases because a recycled cell may still show the previous
			// check mark.
			check.setVisibility(resultList.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
