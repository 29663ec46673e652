/*
 * Shows a list of past topics. On creation it binds the title bar, progress and network-error
 * views, then a background thread fetches a JSON array through Model.getThemReader and posts
 * HISTORY_THEM to a main-thread Handler. The handler toggles the error view, parses the array and
 * hands it to HistoryAdapter. The adapter renders each entry's title and the start of its date,
 * and opens VPBookActivity with the entry's id when tapped. historyContent is the field the worker
 * thread writes before posting and the handler reads afterwards; onAgain reruns the load and
 * restarts the loading animation.
 */
package com.p1001.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VPHistoryActivity extends Base2Activity implements View.OnClickListener{

	//处理图片
	ImageView animationIVV;
	
	//listView
	private ListView historyLv;
	
	//titleBar
	private LinearLayout back;
	private TextView titlename;
	
	//处理网络
	private View process,net;
	
	/**
	 * Written by the loader thread just before it posts HISTORY_THEM, so the handler reads the
	 * response of the load that just finished.
	 */
	private String historyContent;
	
	/**
	 * Message code that ties loadHistory's post to the matching case in the handler.
	 */
	private final int HISTORY_THEM = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_list_detail);
		init();
	}
	
	public void init() {
		
		process = this.findViewById(R.id.detail_list_process);
		net = this.findViewById(R.id.detail_list_net);
		titlename = (TextView) this.findViewById(R.id.title_name);
		back = (LinearLayout) this.findViewById(R.id.title_lin);
		historyLv = (ListView) this.findViewById(R.id.detail_list);
		
		titlename.setText("往期专题");
		back.setOnClickListener(this);
		
		 // The drawable of this image must be an AnimationDrawable, because onAgain casts it.
		 animationIVV = (ImageView) this.findViewById(R.id.net_img);
		load();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_lin:
			finish();
			break;
		}
	}

	public void load() {
		loadHistory();
	}

	/**
	 * Shows the network-error view only when the content equals Model.NET_ERROR; any other value,
	 * including null, hides it.
	 */
	public void check(String content) {
		if (Model.NET_ERROR.equals(content)) {
			net.setVisibility(View.VISIBLE);
		} else {
			net.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a fresh load, then restarts the animation from its first frame. A running
	 * AnimationDrawable is stopped before start() so it resets; a stopped one simply starts.
	 */
	public void onAgain(View v) {
		load();
		  AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV.getDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.start();
        } else {
        	animationDrawable.start();
        }
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//加载专题
			case HISTORY_THEM:
				try {
					// check runs before parsing, so the error view is updated even when the
					// content is not JSON. In that case the JSONException is caught, the progress
					// view stays visible and no adapter is set.
					check(historyContent);
					JSONArray array = new JSONArray(historyContent);
					process.setVisibility(View.GONE);
					historyLv.setAdapter(new HistoryAdapter(array));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	//加载专题
	public void loadHistory() {
		new Thread(){
			public void run() {
				// Fetched off the main thread; the "201" argument is passed through to
				// GetHomeThemListParams unchanged.
				historyContent = Model.getThemReader(CommonUtil.GetHomeThemListParams("201"));
				handler.sendEmptyMessage(HISTORY_THEM);
			}
		}.start();
	}

	/**
	 * One row per array element; getItem returns the element as a string and the item id equals
	 * the position.
	 */
	public class HistoryAdapter extends BaseAdapter {
		
		JSONArray array;
		
		public HistoryAdapter(JSONArray array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			
			return array.length();
		}

		@Override
		public Object getItem(int position) {
			return array.optString(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are inflated and cached in a ViewHolder only for a new row; a recycled
			// row reuses the holder stored in its tag.
			if (null == convertView) {
				convertView = View.inflate(VPHistoryActivity.this,
						R.layout.historypv_item, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.history_content);
				holder.date = (TextView) convertView
						.findViewById(R.id.history_date);
				holder.lin = (LinearLayout)convertView.findViewById(R.id.historyvp_liin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each element is read as an object holding them_title, them_date and id.
			final JSONObject jsonObject = array.optJSONObject(position);
			holder.content.setText(jsonObject.optString("them_title"));
			// Only the first ten characters of them_date are shown.
			holder.date.setText(jsonObject.optString("them_date").substring(0,
					10));
			// A new listener is set on every bind, so a recycled row opens the entry now at its
			// position and passes that entry's id as the "id" extra.
			holder.lin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VPHistoryActivity.this,VPBookActivity.class);
					intent.putExtra("id", jsonObject.optString("id"));
					VPHistoryActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView content;
			public TextView date;
			public LinearLayout lin;
		}
	}
}
