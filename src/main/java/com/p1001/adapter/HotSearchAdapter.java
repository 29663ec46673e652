/*
 * Shows up to six hot-search books. Each row has a cover loaded through the shared Universal Image
 * Loader instance, a name, a category, an indented intro and a rank badge picked by position. The
 * constructor builds the display options once. getView binds element n of the array to row n and
 * opens DetailBookActivity with the book's bk_id on tap.
 */
package com.p1001.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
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

public class HotSearchAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Uses one placeholder for loading or empty URLs and another on failure, caches in memory and
     * on disk, and decodes to RGB_565, which takes two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;

    public HotSearchAdapter(JSONArray jsonArray, Context context) {
        this.jsonArray = jsonArray;
        this.context = context;
        options=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imgloader_book_1)
                .showImageForEmptyUri(R.drawable.imgloader_book_1)
                .showImageOnFail(R.drawable.imgloader_book_2)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public class ViewHolder {
        public ImageView bookimg,bookrank;
        public TextView bookname, bookfenlei,bookabout;
        public LinearLayout lin;
    }

    @Override
    public int getCount() {
        // Capped at six because getView has exactly six rank badges; with fewer elements the list
        // is just shorter.
        return Math.min(6, jsonArray.length());
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context,R.layout.search_host_item, null);
            holder = new ViewHolder();
            holder.bookimg = (ImageView) convertView.findViewById(R.id.search_book_img);
            holder.bookname = (TextView) convertView.findViewById(R.id.search_book_name);
            holder.bookfenlei = (TextView) convertView.findViewById(R.id.search_book_fenlei);
            holder.bookabout = (TextView) convertView.findViewById(R.id.search_book_about);
            holder.bookrank = (ImageView) convertView.findViewById(R.id.search_book_rank_num);
            holder.lin= (LinearLayout) convertView.findViewById(R.id.search_hot_lin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Indexed by position, which getCount keeps below six.
        final int[] imgs=new int[]{R.drawable.hotsearch_no1,R.drawable.hotsearch_no2,R.drawable.hotsearch_no3,
                R.drawable.hotsearch_no4,R.drawable.hotsearch_no5,R.drawable.hotsearch_no6};

        final JSONObject jsonObject = this.jsonArray.optJSONObject(position);
        // A recycled image view is retargeted to the new URL, and the loading placeholder shows
        // until the cover arrives.
        imageLoader.displayImage(jsonObject.optString("bk_cover"), holder.bookimg,options);
        holder.bookname.setText(jsonObject.optString("bk_name"));
        holder.bookfenlei.setText(jsonObject.optString("category"));
        // Intros of up to two characters are shown as they are, since the substring(0, 2) below
        // needs at least two.
        if (jsonObject.optString("bk_intro").length()<=2){
            holder.bookabout.setText(jsonObject.optString("bk_intro"));
        }else if (jsonObject.optString("bk_intro").substring(0,2).contains("　")){
            holder.bookabout.setText(jsonObject.optString("bk_intro"));
        }else {
            holder.bookabout.setText("　　"+jsonObject.optString("bk_intro"));
        }
        holder.bookrank.setImageResource(imgs[position]);
        // Replaced on each bind so a recycled row opens the book now shown in it.
        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,DetailBookActivity.class);
                intent.putExtra("bk_id",jsonObject.optString("bk_id"));
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
