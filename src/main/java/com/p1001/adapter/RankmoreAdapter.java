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

/**
 * 全本排行：每一项显示名次和书名，点击进入书的详情
 */
public class RankmoreAdapter extends BaseAdapter {

    private JSONArray jsonArray;
    private Context context;

    public RankmoreAdapter(JSONArray jsonArray, Context context) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    public class ViewHolder {
        public LinearLayout lin;
        public TextView imgid, itemname;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ranklist_eachitem, null);
            holder = new ViewHolder();
            holder.imgid = (TextView) convertView.findViewById(R.id.ranklist_item_id);
            holder.itemname = (TextView) convertView.findViewById(R.id.ranklist_item_name);
            holder.lin = (LinearLayout) convertView.findViewById(R.id.ranklist_eachitem_lin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        holder.imgid.setText(String.valueOf(position + 1));
        holder.itemname.setText(jsonObject.optString("bk_name"));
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
