/*
 * Lists books from a JSON array whose entries use the keys imageURL, name, categoryName, desc and
 * id. The row count is capped by a separate list. Each row shows cover, name, category and the
 * description, with a two-character full-width indent added unless one is present. Clicking the
 * row's container starts DetailBookActivity, passing the entry's id under the "bk_id" extra. Row
 * views are recycled through a tag-stored ViewHolder.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListmoreAdapter extends BaseAdapter {

	private JSONArray jsonArray = null;
	private  ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	/**
	 * Only this list's size is read, and only to limit the row count. Row content comes from
	 * jsonArray.
	 */
	private List<JSONObject> list;
	/**
	 * imgloader_book_1 shows while loading or for an empty URI, and imgloader_book_2 shows on
	 * failure. Images are cached in memory and on disk and decoded as RGB_565.
	 */
	private DisplayImageOptions options;
	
	public BookListmoreAdapter(List<JSONObject> list,JSONArray jsonArray, Context context) {
		this.jsonArray = jsonArray;	
		this.context = context;
		this.list = list;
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
		// The smaller of the two sizes. For example, an array of 10 entries with a list of 4 gives
		// 4 rows, and an empty list gives none.
		return jsonArray.length()<list.size()?jsonArray.length():list.size();
	}

	public Object getItem(int position) {
		return jsonArray.optJSONObject(position);
	}

	public long getItemId(int position) {
		// The id is the position, so it is not tied to a particular book.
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
		// Entries are read by position from the array, not from the list. optJSONObject yields
		// null for a bad index, and optString yields an empty string for a missing key.
		final JSONObject jsonObject =  jsonArray.optJSONObject(position);
		// 根据url加载图片

		imageLoader.displayImage(jsonObject.optString("imageURL"), holder.bookimg,options);
		// 名字
		holder.bookname.setText(jsonObject.optString("name"));
		// 分类
		holder.bookfenlei.setText(jsonObject.optString("categoryName"));
		// 简介
		if(jsonObject.optString("desc").length()<=2){
			// A description of at most two characters is kept as it is, which also avoids
			// substring(0, 2) throwing. A longer one that already has a full-width space in its
			// first two characters is also kept. Anything else gets two full-width spaces
			// prepended.
			holder.bookabout.setText(jsonObject.optString("desc"));
		}else if(jsonObject.optString("desc").substring(0, 2).contains("　")){
			holder.bookabout.setText(jsonObject.optString("desc"));
		}else{
			holder.bookabout.setText("　　"+jsonObject.optString("desc"));
		}
		holder.booklin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,DetailBookActivity.class);
				// The entry's "id" value is sent under the key "bk_id", the same extra name the
				// other adapters pass to DetailBookActivity.
				intent.putExtra("bk_id", jsonObject.optString("id"));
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
