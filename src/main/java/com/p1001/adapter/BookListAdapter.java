/*
 * Fills rows from a JSON array of books, showing at most its first three entries. For each entry
 * it reads the cover URL, name, category and intro with optString. The intro gets a paragraph
 * indent unless it already starts with one. Clicking a row's container starts DetailBookActivity
 * with that entry's bk_id as the "bk_id" extra. Row views are recycled through a ViewHolder kept
 * in the tag.
 */
package com.p1001.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p1001.R;
import com.p1001.activity.DetailBookActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListAdapter extends BaseAdapter {

	private JSONArray jsonArray = null;
	private  ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	/**
	 * Shared image settings: imgloader_book_1 shows while loading or for an empty URI, and
	 * imgloader_book_2 shows on failure. Images use memory and disk caching and RGB_565 decoding.
	 */
	private DisplayImageOptions options;
	
	public BookListAdapter(JSONArray jsonArray, Context context) {
		this.jsonArray = jsonArray;	
		this.context = context;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.imgloader_book_1)
		.showImageForEmptyUri(R.drawable.imgloader_book_1)
		.showImageOnFail(R.drawable.imgloader_book_2)
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	public int getCount() {
		// At most three rows: only the first three entries are shown.
		return Math.min(3, jsonArray.length());
	}

	public Object getItem(int position) {
		return jsonArray.optJSONObject(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids are not stable if the array contents change.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.eachbook, null);
			holder =  new ViewHolder();
			holder.bookimg = (ImageView) convertView.findViewById(R.id.book_img);
			holder.bookname = (TextView)convertView.findViewById(R.id.book_name);
			holder.bookfenlei = (TextView)convertView.findViewById(R.id.book_fenlei);
			holder.bookabout = (TextView)convertView.findViewById(R.id.book_about);
			holder.booklin =  (LinearLayout)convertView.findViewById(R.id.eachbook_linear1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// optJSONObject returns null for an index out of range or a non-object value. optString
		// returns an empty string for a missing key, and an empty cover URL gets the empty-URI
		// placeholder.
		final JSONObject jsonObject = jsonArray.optJSONObject(position);
		// 根据url加载图片

		imageLoader.displayImage(jsonObject.optString("bk_cover"), holder.bookimg,options);
		// 名字
		holder.bookname.setText(jsonObject.optString("bk_name"));
		// 分类
		holder.bookfenlei.setText(jsonObject.optString("category"));
		// 简介
		if(jsonObject.optString("bk_intro").length()<=2){
			// An intro of two characters or fewer is shown as it is, and the length check keeps
			// substring(0, 2) from throwing. Otherwise, an intro whose first two characters
			// include a full-width space is left alone. Any other intro gets two full-width spaces
			// in front, so "Story" is shown indented by two full-width characters.
			holder.bookabout.setText(jsonObject.optString("bk_intro"));
		}else if(jsonObject.optString("bk_intro").substring(0, 2).contains("　")){
			holder.bookabout.setText(jsonObject.optString("bk_intro"));
		}else{
			holder.bookabout.setText("　　"+jsonObject.optString("bk_intro"));
		}
		// The listener is replaced on each bind. The final jsonObject it captures is the entry
		// this row shows now, not one from an earlier bind.
		holder.booklin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,DetailBookActivity.class);
				intent.putExtra("bk_id", jsonObject.optString("bk_id"));
				context.startActivity(intent);
			}
		});

		return convertView;		
	}

	public class ViewHolder{
		public ImageView bookimg;
		public TextView bookname;
		public TextView bookfenlei;
		public TextView bookabout;
		public LinearLayout booklin;
	}
	
}
