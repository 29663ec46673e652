/*
 * Shows the splash layout, then after one second routes the user: on first launch to the intro
 * pages with push enabled, without a stored token to the main screen, and with a token it first
 * fetches user info. A worker thread stores that reply in userInfoContent and signals the
 * main-thread handler, which reads it and opens the shelf or the main screen. Each route calls
 * finish, so Back does not return to the splash.
 */
package com.p1001.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.p1001.R;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.SharedPreUtil;
import com.p1001.util.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名
 * Welcome
 * <p>
 * 描述
 * 1、加载启动页面
 * 2、判断手机是否版本更新
 * 3、判断是不是第一次启动
 * 4、如果是第一次启动跳转到引导页
 * 5、如果不是自动登录
 * <p>
 */
public class Welcome extends Base2Activity {

    private SharedPreUtil share;
    private String access_token;
    // umeng
    private static PushAgent mPushAgent;
    private final int MSG_USERINFO = 1;
    private String userInfoContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_strat);
        // Runs before the delay is scheduled, so any reset for a new version is done before
        // routing.
        updateVersion();
        // umeng
        mPushAgent = PushAgent.getInstance(this);
        MobclickAgent.updateOnlineConfig(this);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Back within the first second has closed this screen: it opens nothing.
                if (isFinishing()) return;
                share = new SharedPreUtil(Welcome.this);
                if (share.getWelcomFirst()) {
                    // Cleared before leaving, so the intro pages appear only on this launch.
                    share.setWelcomFirst(false);
                    setEnable(true);
                    Intent intent = new Intent(Welcome.this, WelcomePages.class);
                    startActivity(intent);
                    finish();
                } else {
                    access_token=share.getAccessToken();
                    // isEmpty treats both null and an empty token as no login, so the user-info
                    // request is skipped.
                    if (TextUtils.isEmpty(access_token)) {
                        goMain();
                    } else {
                        loaduserInfo();
                    }
                }
            }
        }, 1000);
    }

    /**
     * 版本更新逻辑1、检查版本更新
     */
    public void updateVersion() {
        try {
            String oldVersion = SharedPreferenceUtil.getString(this, "version");
            String currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            // If getString gives null, equals returns false, so that counts as a mismatch. The
            // version is saved after removeAll so the clear cannot remove it; in the reverse order
            // the wipe would repeat on every launch.
            if (!currentVersion.equals(oldVersion)) {
                SharedPreferenceUtil.removeAll(Welcome.this);
                SharedPreferenceUtil.saveString(this, "version", currentVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    public static void setEnable(boolean flag) {
        if (flag) {
            mPushAgent.enable();
        } else {
            mPushAgent.disable();
        }
    }

    public void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    public void goShelf() {
        Intent intent = new Intent(this, BookCityDFirstActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Built on the main thread, so handleMessage runs there and can start activities after the
     * worker posts its signal.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_USERINFO:
                        try {
                            // error_code 2000 opens the shelf. Any other code, or text that is not
                            // a JSON object, opens the main screen.
                            if (Model.NET_ERROR.equals(userInfoContent)) {

                                Toast.makeText(Welcome.this, "网络连接异常", Toast.LENGTH_LONG).show();
                                goMain();
                                break;
                            }
                            // optString yields an empty string when error_code is absent, which
                            // leads to the main screen.
                            JSONObject jsonObject=new JSONObject(userInfoContent);
                            String error_code = jsonObject.optString("error_code");
                            if(!error_code.equals("2000")){
                                goMain();
                            }
                            if(error_code.equals("2000")){
                                goShelf();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            goMain();
                        }
                    break;
            }
        }
    };


    public void loaduserInfo() {
        new Thread() {
            public void run() {
                // The blocking request runs off the main thread. The field is set before the
                // message is sent, so the handler reads the finished reply.
                userInfoContent = Model.getUserInfo(CommonUtil.GetUserInfoParams(access_token, "201"));
                handler.sendEmptyMessage(MSG_USERINFO);
            }
        }.start();
    }


}
