/*
 * Binds BookShelfBean entries to list rows. Each row shows the cover, name, author, update time,
 * the latest directory and chapter name, a new-chapter badge and, in delete mode, a delete icon.
 * Clicking that icon passes this adapter, the shared list and the row position to
 * CommonUtil.showDeleteAlert. The isdel flag is read on every bind and changed through setShowDel.
 * Rows are recycled through a ViewHolder stored in the view's tag, so getView rewrites every field
 * on each bind.
 */
package com.p1001.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p1001.R;
import com.p1001.db.BookShelfBean;
import com.p1001.util.CommonUtil;

import java.util.List;

public class BookCityListAdapter extends BaseAdapter {

	private  ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private List<BookShelfBean> list;
	/**
	 * Shared by all rows. imgloader_book_1 is the placeholder while loading or when the URI is
	 * empty, and imgloader_book_2 appears on failure. Images are cached in memory and on disk, and
	 * decoded as RGB_565 to use half the memory of ARGB_8888.
	 */
	private DisplayImageOptions options;
	private boolean isdel;
	
	public BookCityListAdapter(List<BookShelfBean> list,Context context) {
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

	public void setShowDel(boolean isdel){
		this.isdel = isdel;
		// The list is redrawn at once, so every visible row shows or hides its delete icon to
		// match the new value.
		notifyDataSetChanged();
	}
	
	public boolean getShowDel(){
		return this.isdel;
	}
	
	public int getCount() {
		// A null list gives zero rows. getItem and getView still index the list directly.
		return list == null?0:list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.bookcity_list_item, null);
			holder =  new ViewHolder();
			holder.bookimg = (ImageView) convertView.findViewById(R.id.bookcity_list_img);
			holder.bookname = (TextView)convertView.findViewById(R.id.bookcity_list_name);
			holder.bookauthor = (TextView)convertView.findViewById(R.id.bookcity_list_author);
			holder.updatetime = (TextView)convertView.findViewById(R.id.bookcity_list_time);
			holder.latestdir = (TextView)convertView.findViewById(R.id.bookcity_list_dir);
			holder.latestcontent = (TextView)convertView.findViewById(R.id.bookcity_list_content);
			holder.deleteimg = (ImageView)convertView.findViewById(R.id.bookcity_list_xuanzhong);
			holder.isnew = (ImageView)convertView.findViewById(R.id.bookcity_list_isnew);
			// The holder is stored in the tag so later binds can skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		BookShelfBean book = list.get(position);
		
		imageLoader.displayImage(book.getBookCover(), holder.bookimg,options);
		// Each text field is set even when it is empty, because the recycled view still holds the
		// previous book's text.
		holder.bookname.setText(book.getBookName());
		holder.bookauthor.setText(book.getBookAuthor());
		holder.updatetime.setText(book.getBookUpdateTime());
		holder.latestdir.setText(book.getBookUpdateDir());
		holder.latestcontent.setText(book.getBookLatestChaptername());
		// The position is made final so the click listener below can capture it.
		final int index = position;
		// Only "1" counts as having a new chapter. INVISIBLE keeps the badge's space in the
		// layout, so the row keeps the same width.
		if(book.getHasnewchapter().equals("1")){
			holder.isnew.setVisibility(View.VISIBLE);
		}else{
			holder.isnew.setVisibility(View.INVISIBLE);
		}

		// Both branches run on every bind, so a recycled row never keeps an icon or listener from
		// the mode or book it showed before.
		if(isdel){
			holder.deleteimg.setVisibility(View.VISIBLE);
			holder.deleteimg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CommonUtil.showDeleteAlert(BookCityListAdapter.this,context, list, index);
				}
			});
		}else{
			holder.deleteimg.setVisibility(View.GONE);
		}
		
		return convertView;	
	}

	public class ViewHolder{
		public ImageView bookimg;
		public TextView bookname;
		public TextView bookauthor;
		public TextView updatetime;
		public TextView latestdir;
		public TextView latestcontent;
		public ImageView deleteimg;
		public ImageView isnew;
	}
	
	
}
