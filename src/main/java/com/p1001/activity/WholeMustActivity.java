/*
 * Shows the full ranking list that WholeActivity's more-ranking button opens. onCreate binds the
 * views and starts one worker thread, which fetches the "fullVisitBang" ranking into mustContent
 * and sends code 23. The main-thread handler checks for a network error, parses the text as a JSON
 * array, hides the progress view and sets a RankmoreAdapter. The retry view repeats the load.
 */
package com.p1001.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.adapter.RankmoreAdapter;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class WholeMustActivity extends Base2Activity {
    private LinearLayout titlelin;
    private TextView titlename;
    private ListView mustListView;
    private String mustContent;
    private View process;
    private View net;
    ImageView animationIVV;
    /**
     * On a reply that is not a JSON array, the exception is printed, the progress view stays
     * visible and the list keeps its previous adapter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 23:
                    try {
                        check(mustContent);
                        JSONArray array = new JSONArray(mustContent);
                        process.setVisibility(View.GONE);
                        RankmoreAdapter adapter = new RankmoreAdapter(array, WholeMustActivity.this);
                        mustListView.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            ;
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list_detail);
        // initheader finds net and process, which the handler needs, before the load is started.
        initheader();
        mustListView = (ListView) findViewById(R.id.detail_list);
        loadingMustWhole();
    }

    public void initheader() {
        net=findViewById(R.id.detail_list_net);
        process = findViewById(R.id.detail_list_process);
        titlelin = (LinearLayout) findViewById(R.id.title_lin);
        titlename = (TextView) findViewById(R.id.title_name);
        titlelin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlename.setText("全本排行");
        animationIVV = (ImageView) findViewById(R.id.net_img);
    }
    //网络加载异常
    public void check(String str) {
        // Shows the error view only on an exact Model.NET_ERROR reply and hides it otherwise, so a
        // successful retry clears it.
        if (Model.NET_ERROR.equals(str)) {
            net.setVisibility(View.VISIBLE);

        } else {
            net.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a new load, then restarts the animation on net_img from its first frame; the cast
     * requires that image's drawable to be an AnimationDrawable.
     */
    public void onAgain(View view) {
        loadingMustWhole();

        AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV.getDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.start();
        } else {
            animationDrawable.start();
        }
    }
    public void loadingMustWhole() {
        new Thread() {
            public void run() {
                mustContent = Model
                        .getRanking(CommonUtil.GetRankParams("fullVisitBang"));
                handler.sendEmptyMessage(23);
            }

        }.start();
    }
}
