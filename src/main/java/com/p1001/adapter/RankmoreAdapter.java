/*
 * Builds a RankListDetailAdapter over the given JSON array with the field key "bk_visit_all".
 */
package com.p1001.adapter;

import android.content.Context;

import org.json.JSONArray;

/**
 * 全本排行：每一项显示名次、书名和总点击，点击进入书的详情
 */
public class RankmoreAdapter extends RankListDetailAdapter {

    public RankmoreAdapter(JSONArray jsonArray, Context context) {
        super(jsonArray, "bk_visit_all", context);
    }
}
