/*
 * Fills a fixed four-row ranking list with elements 1 to 4 of a JSON array, leaving out element 0.
 * Each row gets a rank image from a four-entry table and the book name. Tapping a row opens
 * DetailBookActivity with the book's bk_id.
 */
package com.p1001.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.activity.DetailBookActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankAdapter extends BaseAdapter {

    private JSONArray jsonArray;
    private Context context;

    public RankAdapter(JSONArray jsonArray, Context context) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    public class ViewHolder{
        public ImageView imgid;
        public TextView itemname;
        public LinearLayout lin;
    }

    @Override
    public int getCount() {
        // Always four rows, whatever the array length; rows with no matching element are not bound
        // in getView.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return this.jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView= View.inflate(context, R.layout.eachitem,null);
            holder=new ViewHolder();
            holder.imgid= (ImageView) convertView.findViewById(R.id.item_id);
            holder.itemname= (TextView) convertView.findViewById(R.id.item_name);
            holder.lin= (LinearLayout) convertView.findViewById(R.id.item_linear);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        // One image per row, matching the fixed count of four.
        int[] imgs = {R.drawable.rank_02,R.drawable.rank_03,R.drawable.rank_04,R.drawable.rank_05};
        // Row 0 shows element 1 and row 3 shows element 4. An array of 3 elements leaves rows 2
        // and 3 with a null object.
        final JSONObject jsonObject = jsonArray.optJSONObject(position+1);
        // Binding is skipped when the element is missing or not an object, so short arrays do not
        // throw.
        if (jsonObject!=null){
            holder.imgid.setImageResource(imgs[position]);
            holder.itemname.setText(jsonObject.optString("bk_name"));
            holder.lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailBookActivity.class);
                    intent.putExtra("bk_id", jsonObject.optString("bk_id"));
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }
}
