/*
 * Shows one full ranking from data passed by RankActivity: title, the raw JSON reply and the sort
 * key all come from intent extras. No request is made here; the reply is parsed once in onCreate
 * and handed to a RankListDetailAdapter. onAgain just closes the screen.
 */
package com.p1001.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.adapter.RankListDetailAdapter;
import com.p1001.common.Model;

import org.json.JSONArray;
import org.json.JSONException;

public class RankDetailActivity extends Base2Activity{

	private ListView detaillv;
	private Intent intent;
	private LinearLayout titlelin;
	private TextView titlename;
	
	private View net;
	private View process;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_list_detail);
		intent = getIntent();
		net = findViewById(R.id.detail_list_net);
		process = findViewById(R.id.detail_list_process);
		titlelin = (LinearLayout)findViewById(R.id.title_lin);
		titlename = (TextView) findViewById(R.id.title_name);
		titlelin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		detaillv = (ListView)findViewById(R.id.detail_list);
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String rankstr = intent.getStringExtra("rankstr");
		titlename.setText(title);
		
		// Content is null when the list's request in RankActivity had not finished; the loading
		// view then stays and the net view is not touched.
		if(content != null){
			try {
				check(content);
				JSONArray array = new JSONArray(content);
				// The loading view is hidden only after the reply parses as an array.
				process.setVisibility(View.GONE);
				RankListDetailAdapter adapter = new RankListDetailAdapter(array,rankstr,RankDetailActivity.this);
				detaillv.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
				net.setVisibility(View.VISIBLE);
			}
		}
	}
	public void check(String content){
		if(Model.NET_ERROR.equals(content)){
			net.setVisibility(View.VISIBLE);
		}else{
			net.setVisibility(View.GONE);
		}
	}
	public void onAgain(View v){
		// Retry closes this screen, because only RankActivity can fetch the lists again.
		finish();
	}
}
