/*
 * Shows six ranking lists for one of two audiences, chosen by the "towhere" extra. onCreate
 * creates the handler, fromDate fills the per-audience title, ranking names and adapter keys, and
 * initView binds the views and calls load. load starts six background fetches. Each fetch stores
 * the raw response in its own content field and posts its own message code, 29 to 34, which
 * MyHandler parses into the matching list. fromDate must run before initView, because initView
 * shows f_titlename and the fetches read the ranking names.
 */
package com.p1001.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.adapter.RankListAdapter;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;

/*
 *  男生榜 / 女生榜
 */
public class ManRankActivity extends Base2Activity implements View.OnClickListener
{
	/**
	 * Posts from the six fetch threads arrive here; it must exist before load starts them.
	 */
	private Handler handler;
	private LinearLayout titlelin;
	private TextView titlename;

	/**
	 * Each content field is written by its fetch thread and read on the main thread once that
	 * thread's message arrives; it is null until then.
	 */
	private String clickContent;
	private ListView clicklv;
	private View clickloading;

	private String commendContent;
	private ListView commendlv;
	private View commendloading;

	private String storeContent;
	private ListView storelv;
	private View storeloading;

	private String saleContent;
	private ListView salelv;
	private View saleloading;

	private String signContent;
	private ListView signlv;
	private View signloading;

	private String newContent;
	private ListView newlv;
	private View newloading;

	private Button clickbtn;
	private Button commendbtn;
	private Button storebtn;
	private Button salebtn;
	private Button signbtn;
	private Button newbtn;

	/**
	 * Set only by fromDate; stays null if "towhere" matches neither audience.
	 */
	private String f_titlename;

	private String f_keywords;
	private String f_where;

	/**
	 * Ranking identifiers handed to CommonUtil.GetRankParams, one per list.
	 */
	private String f_click_rankingname;
	private String f_commend_rankingname;
	private String f_store_rankingname;
	private String f_sale_rankingname;
	private String f_sign_rankingname;
	private String f_new_rankingname;

	/**
	 * Keys handed to RankListAdapter for each list, and sent as the "rankstr" extra for the four
	 * detail screens.
	 */
	private String f_click_str;
	private String f_commend_str;
	private String f_store_str;
	private String f_sale_str;
	private String f_sign_str;
	private String f_new_str;
	
	/**
	 * Shown when a response equals Model.NET_ERROR or fails to parse.
	 */
	private View net;
	ImageView animationIVV;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rank_man);
		// Order matters: the handler and the fromDate fields must be ready before initView calls
		// load.
		handler = new MyHandler();
		fromDate();
		initView();
	}

	public void fromDate()
	{
		// Only "manrank" and "womanrank" are handled; any other value leaves every f_ field null.
		String towhere = getIntent().getStringExtra("towhere");
		if (towhere.equals("manrank"))
		{
			f_titlename = "男生榜";
			f_keywords = "男生";

			f_where = "man";

			f_click_rankingname = "clickBangBoyAll";
			f_commend_rankingname = "recommendBangBoyAll";
			f_store_rankingname = "collectionBangBoy";
			f_sale_rankingname = "sellingBangBoy";
			f_sign_rankingname = "signBangBoy";
			f_new_rankingname = "newBangBoy";

			// The adapter keys are the same for both audiences; only the title, keyword, f_where
			// and ranking names differ.
			f_click_str = "bk_visit_all";
			f_commend_str = "bk_com_all";
			f_store_str = "bk_collection_week";
			f_sale_str = "credits";
			f_sign_str = "bk_credits";
			f_new_str = "bk_credits";

		}
		else if (towhere.equals("womanrank"))
		{
			f_titlename = "女生榜";
			f_keywords = "女生";

			f_where = "woman";

			f_click_rankingname = "clickBangGirlAll";
			f_commend_rankingname = "recommendBangGirlAll";
			f_store_rankingname = "collectionBangGirl";
			f_sale_rankingname = "sellingBangGirl";
			f_sign_rankingname = "signBangGirl";
			f_new_rankingname = "newBangGirl";

			f_click_str = "bk_visit_all";
			f_commend_str = "bk_com_all";
			f_store_str = "bk_collection_week";
			f_sale_str = "credits";
			f_sign_str = "bk_credits";
			f_new_str = "bk_credits";

		}
	}

	public void initView()
	{
		
		net = ManRankActivity.this.findViewById(R.id.rank_man_net);
		
		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(f_titlename);

		clicklv = (ListView) findViewById(R.id.rank_man_dianji_list);
		clickloading = findViewById(R.id.rank_man_dianji_list_process);

		commendlv = (ListView) findViewById(R.id.rank_man_tuijian_list);
		commendloading = findViewById(R.id.rank_man_tuijian_list_process);

		storelv = (ListView) findViewById(R.id.rank_man_shoucang_list);
		storeloading = findViewById(R.id.rank_man_shoucang_list_process);

		salelv = (ListView) findViewById(R.id.rank_man_changxiao_list);
		saleloading = findViewById(R.id.rank_man_changxiao_list_process);

		signlv = (ListView) findViewById(R.id.rank_man_qianyue_list);
		signloading = findViewById(R.id.rank_man_qianyue_list_process);

		newlv = (ListView) findViewById(R.id.rank_man_xinren_list);
		newloading = findViewById(R.id.rank_man_xinren_list_process);

		clickbtn = (Button) findViewById(R.id.rank_man_dianji_btn);
		commendbtn = (Button) findViewById(R.id.rank_man_tuijian_btn);
		storebtn = (Button) findViewById(R.id.rank_man_shoucang_btn);
		salebtn = (Button) findViewById(R.id.rank_man_changxiao_btn);
		signbtn = (Button) findViewById(R.id.rank_man_qianyue_btn);
		newbtn = (Button) findViewById(R.id.rank_man_xinren_btn);
		animationIVV = (ImageView) this
				.findViewById(R.id.net_img);

		titlelin.setOnClickListener(this);
		clickbtn.setOnClickListener(this);
		commendbtn.setOnClickListener(this);
		storebtn.setOnClickListener(this);
		salebtn.setOnClickListener(this);
		signbtn.setOnClickListener(this);
		newbtn.setOnClickListener(this);

		// Called last, after every list and loading view is bound, because the handler cases write
		// to those views.
		load();
	}
	
	/**
	 * Runs before each parse, so a response equal to Model.NET_ERROR shows the net view and any
	 * other response hides it.
	 */
	public void check(String str)
	{
		if (Model.NET_ERROR.equals(str))
			net.setVisibility(View.VISIBLE);
		else
			net.setVisibility(View.GONE);
	}
	
	/**
	 * Reloads all six lists and restarts the net_img animation from its first frame.
	 * AnimationDrawable.start does nothing while the animation runs, so a running animation is
	 * stopped first. The cast assumes net_img holds an AnimationDrawable.
	 */
	public void onAgain(View view)
	{
		load();
		AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV.getDrawable();
		if(animationDrawable.isRunning())
		{
			animationDrawable.stop();
			animationDrawable.start();
		}else
			animationDrawable.start();
	}

	/**
	 * The six fetches run in parallel, so their messages can arrive in any order. Each message
	 * touches only its own list.
	 */
	public void load()
	{
		loadingClick();
		loadingCommend();
		loadingStore();
		loadingSale();
		loadingSign();
		loadingNew();
	}

	/**
	 * The click and commend buttons open RankMoreActivity with the audience and rank kind, and
	 * that screen fetches its own data. The other four pass the content already loaded here. The
	 * extra holds whatever the field contains at tap time, which is null before its fetch has
	 * finished.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rank_man_dianji_btn:
			{
				Intent clickintent = new Intent(ManRankActivity.this, RankMoreActivity.class);
				clickintent.putExtra("towhere", f_where);
				clickintent.putExtra("rank", "click");
				startActivity(clickintent);
				break;
			}
			case R.id.rank_man_tuijian_btn:
			{
				Intent commendintent = new Intent(ManRankActivity.this, RankMoreActivity.class);
				commendintent.putExtra("towhere", f_where);
				commendintent.putExtra("rank", "commend");
				startActivity(commendintent);
				break;
			}
			case R.id.rank_man_shoucang_btn:
			{
				Intent storeintent = new Intent(ManRankActivity.this, RankDetailActivity.class);
				// The title is the audience keyword followed by a fixed list suffix.
				storeintent.putExtra("title", f_keywords + "收藏榜");
				storeintent.putExtra("content", storeContent);
				storeintent.putExtra("rankstr", f_store_str);
				startActivity(storeintent);
				break;
			}
			case R.id.rank_man_changxiao_btn:
			{
				Intent saleintent = new Intent(ManRankActivity.this, RankDetailActivity.class);
				saleintent.putExtra("title", f_keywords + "畅销榜");
				saleintent.putExtra("content", saleContent);
				saleintent.putExtra("rankstr", f_sale_str);
				startActivity(saleintent);
				break;
			}
			case R.id.rank_man_qianyue_btn:
			{
				Intent signintent = new Intent(ManRankActivity.this, RankDetailActivity.class);
				signintent.putExtra("title", f_keywords + "签约榜");
				signintent.putExtra("content", signContent);
				signintent.putExtra("rankstr", f_sign_str);
				startActivity(signintent);
				break;
			}
			case R.id.rank_man_xinren_btn:
			{
				Intent newintent = new Intent(ManRankActivity.this, RankDetailActivity.class);
				newintent.putExtra("title", f_keywords + "新人榜");
				newintent.putExtra("content", newContent);
				newintent.putExtra("rankstr", f_new_str);
				startActivity(newintent);
				break;
			}

			// The title bar acts as a back button.
			case R.id.title_lin:
			{
				finish();
				break;
			}

		}

	}

	/**
	 * Fetches the click ranking on a new thread so the network call stays off the main thread. The
	 * field is assigned before the message is sent, so the handler sees the new value. Each call
	 * starts another thread, so repeated retries can overlap, and the last one to finish leaves
	 * its result in the field.
	 */
	public void loadingClick()
	{
		new Thread()
		{
			public void run()
			{
				clickContent = Model.getRanking(CommonUtil
						.GetRankParams(f_click_rankingname));
				handler.sendEmptyMessage(29);
			}
		}.start();
	}

	/**
	 * Same pattern as loadingClick, for the recommend list, posting 30.
	 */
	public void loadingCommend()
	{
		new Thread()
		{
			public void run()
			{
				commendContent = Model.getRanking(CommonUtil
						.GetRankParams(f_commend_rankingname));
				handler.sendEmptyMessage(30);
			}
		}.start();
	}

	/**
	 * Same pattern, for the collection list, posting 31.
	 */
	public void loadingStore()
	{
		new Thread()
		{
			public void run()
			{
				storeContent = Model.getRanking(CommonUtil
						.GetRankParams(f_store_rankingname));
				handler.sendEmptyMessage(31);
			}
		}.start();
	}

	/**
	 * Same pattern, for the selling list, posting 32.
	 */
	public void loadingSale()
	{
		new Thread()
		{
			public void run()
			{
				saleContent = Model.getRanking(CommonUtil
						.GetRankParams(f_sale_rankingname));
				handler.sendEmptyMessage(32);
			}
		}.start();
	}

	/**
	 * Same pattern, for the sign list, posting 33.
	 */
	public void loadingSign()
	{
		new Thread()
		{
			public void run()
			{
				signContent = Model.getRanking(CommonUtil
						.GetRankParams(f_sign_rankingname));
				handler.sendEmptyMessage(33);
			}
		}.start();
	}

	/**
	 * Same pattern, for the new list, posting 34.
	 */
	public void loadingNew()
	{
		new Thread()
		{
			public void run()
			{
				newContent = Model.getRanking(CommonUtil
						.GetRankParams(f_new_rankingname));
				handler.sendEmptyMessage(34);
			}
		}.start();
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may touch views.
	 * Each case hides its loading view and fills its list only once the content parses as a JSON
	 * array. A parse failure shows the net view, and that loading view stays shown.
	 */
	class MyHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 29:
				{
					JSONArray datas;
					try
					{
						// check runs before the parse, so an error marker shows the net view, and
						// the catch below then shows it again.
						check(clickContent);
						datas = new JSONArray(clickContent);

						clickloading.setVisibility(View.GONE);

						RankListAdapter adapter = new RankListAdapter(datas,
								f_click_str, ManRankActivity.this);
						clicklv.setAdapter(adapter);
						// Called after setAdapter so the height is computed from the new adapter's
						// rows.
						Utility.setListViewHeightBasedOnChildren(clicklv);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						net.setVisibility(View.VISIBLE);
					}
					break;
				}
				case 30:
				{
					JSONArray datas;
					try
					{
						check(commendContent);
						datas = new JSONArray(commendContent);

						commendloading.setVisibility(View.GONE);

						RankListAdapter adapter = new RankListAdapter(datas,
								f_commend_str, ManRankActivity.this);
						commendlv.setAdapter(adapter);
						Utility.setListViewHeightBasedOnChildren(commendlv);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						net.setVisibility(View.VISIBLE);
					}
					break;
				}
				case 31:
				{
					JSONArray datas;
					try
					{
						check(storeContent);
						datas = new JSONArray(storeContent);

						storeloading.setVisibility(View.GONE);

						RankListAdapter adapter = new RankListAdapter(datas,
								f_store_str, ManRankActivity.this);
						storelv.setAdapter(adapter);
						Utility.setListViewHeightBasedOnChildren(storelv);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						net.setVisibility(View.VISIBLE);
					}
					break;
				}
				case 32:
				{
					JSONArray datas;
					try
					{
						check(saleContent);
						datas = new JSONArray(saleContent);

						saleloading.setVisibility(View.GONE);

						RankListAdapter adapter = new RankListAdapter(datas,
								f_sale_str, ManRankActivity.this);
						salelv.setAdapter(adapter);
						Utility.setListViewHeightBasedOnChildren(salelv);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						net.setVisibility(View.VISIBLE);
					}
					break;
				}
				case 33:
				{
					JSONArray datas;
					try
					{
						check(signContent);
						datas = new JSONArray(signContent);

						signloading.setVisibility(View.GONE);

						RankListAdapter adapter = new RankListAdapter(datas,
								f_sign_str, ManRankActivity.this);
						signlv.setAdapter(adapter);
						Utility.setListViewHeightBasedOnChildren(signlv);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						net.setVisibility(View.VISIBLE);
					}
					break;
				}
				case 34:
				{
					JSONArray datas;
					try
					{
						check(newContent);
						datas = new JSONArray(newContent);

						newloading.setVisibility(View.GONE);

						RankListAdapter adapter = new RankListAdapter(datas,
								f_new_str, ManRankActivity.this);
						newlv.setAdapter(adapter);
						Utility.setListViewHeightBasedOnChildren(newlv);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						net.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}
	}

}
