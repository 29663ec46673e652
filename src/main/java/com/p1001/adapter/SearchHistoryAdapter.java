/*
 * Backs a ListView with the caller's History list. Each row shows one entry's term and time, using
 * the view-holder pattern for recycled rows.
 */
package com.p1001.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.common.History;

import java.util.List;

/**
 * 搜索历史：每行是搜索的词和时间。行的点击由 SearchActivity 的 ListView 处理，这里不设监听。
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's own list. getCount and getView read it on every call, so changes show
     * after notifyDataSetChanged.
     */
    private List<History> histories;

    public SearchHistoryAdapter(Context context, List<History> histories) {
        this.context = context;
        this.histories = histories;
    }

    public class ViewHolder {
        public TextView msg, date;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its two TextViews. A recycled row carries
        // its holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.search_history_item, null);
            holder = new ViewHolder();
            holder.msg = (TextView) convertView.findViewById(R.id.search_history_msg);
            holder.date = (TextView) convertView.findViewById(R.id.search_history_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        History history = histories.get(position);
        holder.msg.setText(history.getMsg());
        holder.date.setText(history.getDate());
        return convertView;
    }
}
