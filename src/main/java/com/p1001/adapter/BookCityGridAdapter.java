/*
 * Binds BookShelfBean entries to a grid. Each cell shows the book's cover, its name and a
 * new-chapter badge. While delete mode is on, a cell also shows a selection icon, and clicking it
 * passes this adapter, the shared list and the cell's position to CommonUtil.showDeleteAlert.
 * getView reads the isdel flag on every bind, so setShowDel must be used to change the flag. Cells
 * are recycled through a ViewHolder kept in the view's tag.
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

public class BookCityGridAdapter extends BaseAdapter {

	private  ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private List<BookShelfBean> list;
	/**
	 * Built once in the constructor. While a cover loads, or when its URI is empty,
	 * imgloader_book_1 is shown; if loading fails, imgloader_book_2 is shown. RGB_565 drops alpha
	 * and halves bitmap memory compared with ARGB_8888.
	 */
	private DisplayImageOptions options;
	private boolean isdel;
	
	public BookCityGridAdapter(List<BookShelfBean> list,Context context) {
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
	
	/**
	 * notifyDataSetChanged makes the grid rebind its visible cells, so each selection icon appears
	 * or disappears to match the new flag.
	 */
	public void setShowDel(boolean isdel){
		this.isdel = isdel;
		notifyDataSetChanged();
	}
	
	public boolean getShowDel(){
		return this.isdel;
	}

	public int getCount() {
		// A null list gives an empty grid instead of an exception.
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
			convertView = View.inflate(context, R.layout.bookcity_grid_item, null);
			holder =  new ViewHolder();
			holder.bookimg = (ImageView) convertView.findViewById(R.id.suolue_item_image);
			holder.isnew = (ImageView) convertView.findViewById(R.id.suolue_item_isnew);
			holder.ischoose = (ImageView) convertView.findViewById(R.id.suolue_item_xuanzhong);
			holder.bookname = (TextView)convertView.findViewById(R.id.suolue_item_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		BookShelfBean book = list.get(position);
		
		imageLoader.displayImage(book.getBookCover(), holder.bookimg,options);
		// The position is copied into a final local so the anonymous click listener can capture
		// this cell's index.
		final int index = position;
		holder.bookname.setText(book.getBookName());
		// Only the exact string "1" shows the badge. INVISIBLE keeps the badge's space in the
		// layout, unlike GONE below. Both branches set visibility because a recycled cell keeps
		// whatever state its previous book left on it.
		if(book.getHasnewchapter().equals("1")){
			holder.isnew.setVisibility(View.VISIBLE);
		}else{
			holder.isnew.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced on each bind, so a recycled cell deletes by its current
		// position rather than an old one.
		if(isdel){
			holder.ischoose.setVisibility(View.VISIBLE);
			holder.ischoose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CommonUtil.showDeleteAlert(BookCityGridAdapter.this,context, list, index);
				}
			});
		}else{
			holder.ischoose.setVisibility(View.GONE);
		}
		return convertView;	
	}

	public class ViewHolder{
		public ImageView bookimg;
		public ImageView isnew;
		public ImageView ischoose;
		public TextView bookname;
		
	}
	
	
}
