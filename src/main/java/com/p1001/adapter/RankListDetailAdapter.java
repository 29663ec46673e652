/*
 * Shows a whole ranking JSON array, one row per element. Each row has its 1-based place, the book
 * name and the value of the field named by rankstr. Tapping a row opens DetailBookActivity with
 * that entry's bk_id. Rows are bound as in the top-three list, but without the cap.
 */
package com.p1001.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.activity.DetailBookActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListDetailAdapter extends BaseAdapter {

    private JSONArray jsonArray;
    private Context context;
    /**
     * Key of the field shown in the third column, so one adapter can display different ranking
     * values.
     */
    private String rankstr;

    public RankListDetailAdapter(JSONArray jsonArray, String rankstr, Context context) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.rankstr = rankstr;
    }

    public class ViewHolder {
        public LinearLayout lin;
        public TextView itemid,itemname,itemticket;
    }

    @Override
    public int getCount() {
        // Every element becomes a row; an empty array gives an empty list.
        return this.jsonArray.length();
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
            convertView= View.inflate(context, R.layout.ranklist_eachitem,null);
            holder=new ViewHolder();
            holder.itemid= (TextView) convertView.findViewById(R.id.ranklist_item_id);
            holder.itemname= (TextView) convertView.findViewById(R.id.ranklist_item_name);
            holder.itemticket= (TextView) convertView.findViewById(R.id.ranklist_item_toupiao);
            holder.lin= (LinearLayout) convertView.findViewById(R.id.ranklist_eachitem_lin);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        // Every element must be a JSON object, or the calls below throw on null.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // The place number is position + 1, so the tenth row reads "10".
        holder.itemid.setText(String.valueOf(position + 1));
        holder.itemname.setText(jsonObject.optString("bk_name"));
        // optString returns an empty string when the entry lacks the field named by rankstr.
        holder.itemticket.setText(jsonObject.optString(rankstr));
        // Reset on each bind so recycled rows open the book they now display.
        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailBookActivity.class);
                intent.putExtra("bk_id", jsonObject.optString("bk_id"));
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
