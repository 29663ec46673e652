/*
 * Renders every entry of a JSON array of books as a row, with no cap on the count. Cover, name,
 * category and intro are read by key with optString, and the category comes from the bk_class_a
 * key. Intros without a leading full-width space get a two-character full-width indent. Clicking a
 * row's container opens DetailBookActivity with that entry's bk_id. Views are recycled through a
 * ViewHolder kept in each view's tag.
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

public class BookListVPAdapter extends BaseAdapter {

	private JSONArray jsonArray = null;
	private  ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;

	/**
	 * The loader shows imgloader_book_1 while loading or when the URI is empty, and
	 * imgloader_book_2 on failure. It caches in memory and on disk and decodes as RGB_565.
	 */
	private DisplayImageOptions options;
	
	public BookListVPAdapter(JSONArray jsonArray, Context context) {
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
		
		// One row per array entry, so three entries give three rows.
		return jsonArray.length();
	}

	public Object getItem(int position) {
		return jsonArray.optJSONObject(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, which changes if entries shift.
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
		
		// optJSONObject returns null rather than throwing. A missing key yields an empty string
		// from optString, so a missing cover falls back to the empty-URI placeholder.
		final JSONObject jsonObject = jsonArray.optJSONObject(position);
		// 根据url加载图片

		imageLoader.displayImage(jsonObject.optString("bk_cover"), holder.bookimg,options);
		// 名字
		holder.bookname.setText(jsonObject.optString("bk_name"));
		// 分类
		holder.bookfenlei.setText(jsonObject.optString("bk_class_a"));
		// 简介
		if(jsonObject.optString("bk_intro").length()<=2){
			// An intro of length 0 to 2 is used unchanged and never reaches substring(0, 2). A
			// longer intro with a full-width space in its first two characters is treated as
			// already indented. Any other intro is shown with two full-width spaces before it.
			holder.bookabout.setText(jsonObject.optString("bk_intro"));
		}else if(jsonObject.optString("bk_intro").substring(0, 2).contains("　")){
			holder.bookabout.setText(jsonObject.optString("bk_intro"));
		}else{
			holder.bookabout.setText("　　"+jsonObject.optString("bk_intro"));
		}
		// Setting the listener on every bind ties a recycled row's click to the entry it shows
		// now.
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
