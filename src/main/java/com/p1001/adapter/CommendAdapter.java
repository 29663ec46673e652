/*
 * Binds a JSON array of recommended books to list rows. It skips the array's first element and
 * shows at most four of the rest. getCount sizes the list from the array. getView reads element
 * position+1, shows its category in brackets coloured by the colour index given at construction,
 * and shows its title. Tapping a row opens DetailBookActivity with that row's bk_id.
 */
package com.p1001.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.activity.DetailBookActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommendAdapter extends BaseAdapter {

    /**
     * Index into the three colour lists built in getView (man, woman, all); it must be 0, 1 or 2
     * or the array lookup throws.
     */
    private int colorid;
    private Context context;
    private JSONArray jsonArray = null;

    public CommendAdapter(JSONArray jsonArray, Context context, int colorid) {
        this.jsonArray = jsonArray;
        this.context = context;
        this.colorid = colorid;
    }

    public class ViewHolder {
        public TextView channelname, channelcontent;
        public LinearLayout lin;
    }

    @Override
    public int getCount() {
        // One row per element after the first, capped at four: length 10 gives min(4, 9) = 4 rows,
        // length 3 gives 2, and an empty array gives max(0, -1) = 0.
        return Math.max(0, Math.min(4, jsonArray.length() - 1));
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // Only new rows inflate the layout and look up their child views; recycled rows reuse the
        // holder stored in the tag.
        if (convertView==null){
            convertView= View.inflate(context, R.layout.eachchannel,null);
            vh=new ViewHolder();
            vh.channelname= (TextView) convertView.findViewById(R.id.channel_name);
            vh.channelcontent= (TextView) convertView.findViewById(R.id.channel_content);
            vh.lin= (LinearLayout) convertView.findViewById(R.id.channel_lin);
            convertView.setTag(vh);
        }else {
            vh= (ViewHolder) convertView.getTag();
        }
        Resources resource=context.getResources();
        ColorStateList cs1 = resource.getColorStateList(R.color.default_color_man);
        ColorStateList cs2 = resource.getColorStateList(R.color.default_color_woman);
        ColorStateList cs3 = resource.getColorStateList(R.color.default_color_all);
        ColorStateList[] colorSelected={cs1,cs2,cs3};

        // Offset by one so row 0 shows element 1. Each shown element must be a JSON object, since
        // a null here fails on the next line.
        final JSONObject jsonObject = this.jsonArray.optJSONObject(position+1);
        vh.channelname.setText("["+jsonObject.optString("category")+"]");
        vh.channelname.setTextColor(colorSelected[colorid]);
        vh.channelcontent.setText(jsonObject.optString("title"));
        // The listener is replaced on every bind so a recycled row opens the book it currently
        // shows.
        vh.lin.setOnClickListener(new View.OnClickListener() {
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
