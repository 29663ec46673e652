/*
 * Shows the signed-in user's profile screen and its settings menu. onCreate reads the stored token
 * and user name; if the token is empty it sends the user to LoginActivity and stops there,
 * otherwise findView binds the views and loaduserInfo fetches the profile. The fetch runs on a
 * worker thread that stores the reply in userInfoContent and posts message 43, and the main-thread
 * handler then parses it and redirects or fills the views. Menu clicks open other screens, clear
 * the cache or show the logout dialog, and messages 47 and 48 open and close a progress dialog
 * around the cache deletion. findView must run before any reply arrives, because the handler uses
 * the views it assigns.
 */
package com.p1001.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p1001.R;
import com.p1001.common.Model;
import com.p1001.util.ApplicationUtil;
import com.p1001.util.CommonUtil;
import com.p1001.util.DialogUpload;
import com.p1001.util.FileManager;
import com.p1001.util.SharedPreUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends Base2Activity implements View.OnClickListener{

	private Button changeidbtn;
	private LinearLayout titlelin;
	private TextView titlename;
	/**
	 * Read once in onCreate and reused by every loaduserInfo call, so a token stored later by
	 * another screen is only seen when this activity is created again.
	 */
	private String access_token;
	private String user_name;
	private ImageView personimg;
	private TextView personname,personmoney,startvip;
	private LinearLayout startvipLayout,changepwdLayout,zhifubaoLayout,duanxinLayout,
	                     huancunLayout,yijianLayout,guanyuLayout;
	/**
	 * userInfoContent is written by the worker thread and read by the handler only after message
	 * 43, which is posted after the write.
	 */
	private String loginoutContent,userInfoContent;
	private SharedPreUtil share;
	
	/**
	 * net is shown when a reply equals Model.NET_ERROR; process stays visible until the first
	 * reply reaches the handler.
	 */
	private View net,process;
	private ToggleButton mTogBtn;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private AlertDialog exitDialog;
	private DialogUpload mDup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_personal);
		share = new SharedPreUtil(PersonInfoActivity.this);
		access_token = share.getAccessToken();
		user_name = share.getUserName();
		// The return skips findView and loaduserInfo, so no request is sent with an empty token.
		if(TextUtils.isEmpty(access_token)){
			Intent intent = new Intent(PersonInfoActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		
		findView();
		loaduserInfo();
	}
	@Override
	public void onResume(){
		// Runs on every return to this screen, for example back from PayActivity, so the amount is
		// fetched again; a new start sends two requests, one from onCreate and one from here.
		loaduserInfo();
		super.onResume();
	}
	public void findView(){
		net = findViewById(R.id.person_net);
		process = findViewById(R.id.person_process);
		
		titlelin = (LinearLayout)findViewById(R.id.title_lin);
		titlename = (TextView)findViewById(R.id.title_name);
		changeidbtn = (Button)findViewById(R.id.person_change);
		
		personimg = (ImageView)findViewById(R.id.person_img);
		personname = (TextView)findViewById(R.id.person_name);
		personmoney = (TextView)findViewById(R.id.person_money);
		startvip = (TextView)findViewById(R.id.person_chakantequan);
		
		startvipLayout = (LinearLayout)findViewById(R.id.person_lin_startvip);
		changepwdLayout = (LinearLayout)findViewById(R.id.person_lin_updatepwd);
		zhifubaoLayout = (LinearLayout)findViewById(R.id.person_lin_zhifubao);
		duanxinLayout = (LinearLayout)findViewById(R.id.person_lin_shoujiduanxin);
		huancunLayout = (LinearLayout)findViewById(R.id.person_lin_huancun);
		yijianLayout = (LinearLayout)findViewById(R.id.person_lin_yijian);
		guanyuLayout = (LinearLayout)findViewById(R.id.person_lin_guanyu);
		mTogBtn = (ToggleButton)findViewById(R.id.person_jieshou_checkbox);
		
		titlelin.setOnClickListener(this);
		changeidbtn.setOnClickListener(this);
		startvip.setOnClickListener(this);
		
		titlename.setText("个人中心");
		// Shows the stored name at once; it is replaced by the server's user_name when the reply
		// has error_code "2000".
		personname.setText(user_name);
		
		startvipLayout.setOnClickListener(this);
		changepwdLayout.setOnClickListener(this);
		zhifubaoLayout.setOnClickListener(this);
		duanxinLayout.setOnClickListener(this);
		huancunLayout.setOnClickListener(this);
		yijianLayout.setOnClickListener(this);
		guanyuLayout.setOnClickListener(this);
		// The state is set before the listener is attached, so restoring the saved value does not
		// fire onCheckedChanged.
		mTogBtn.setChecked(share.getPush());
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the Welcome flag and the stored push preference in step, so the toggle
				// shows the same state next time.
				if (isChecked) {
					Welcome.setEnable(true);
					share.setPush(true);
				} else {
					Welcome.setEnable(false);
					share.setPush(false);
				}
			}
		});
		
		// One placeholder is used while loading and for an empty URI, a second one on failure;
		// RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.imgloader_user_1)
				.showImageForEmptyUri(R.drawable.imgloader_user_1)
				.showImageOnFail(R.drawable.imgloader_user_2).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Assigned here, so onAgain can only run after findView.
		animationIVV = (ImageView)findViewById(R.id.net_img);
	}
	public void check(String content){
		// Any other content, including a reply that is not JSON, hides the net view.
		if(Model.NET_ERROR.equals(content)){
			net.setVisibility(View.VISIBLE);
		}else{
			net.setVisibility(View.GONE);
		}
	}
	/**
	 * Retry for the net view: starts a new request and restarts the frame animation; it stops a
	 * running animation first so it starts again from its first frame.
	 */
	public void onAgain(View v){
		loaduserInfo();
		AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV.getDrawable();
		if(animationDrawable.isRunning()){
			animationDrawable.stop();//先停止
			animationDrawable.start();
		}else{
			animationDrawable.start();
		}
	}
	ImageView animationIVV;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The privilege text and the VIP row both open OpenVipActivity.
		case R.id.person_chakantequan: {
			Intent intent = new Intent(PersonInfoActivity.this,OpenVipActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.person_lin_startvip: {
			Intent intent = new Intent(PersonInfoActivity.this,OpenVipActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.person_lin_updatepwd: {
			Intent intent = new Intent(PersonInfoActivity.this,AlterPwdActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.person_lin_zhifubao: {
			Intent intent = new Intent(PersonInfoActivity.this,PayActivity.class);
			// The two payment rows open the same PayActivity and differ only in this extra, "1"
			// here and "2" below.
			intent.putExtra("paystyle", "1");
			startActivity(intent);
			break;
		}
		case R.id.person_lin_shoujiduanxin: {
			Intent intent = new Intent(PersonInfoActivity.this,PayActivity.class);
			intent.putExtra("paystyle", "2");
			startActivity(intent);
			break;
		}
		case R.id.person_lin_huancun:
			clearCache();
			break;
		case R.id.person_lin_yijian: {
			Intent intent = new Intent(PersonInfoActivity.this,FeedbackActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.person_lin_guanyu: {
			Intent intent = new Intent(PersonInfoActivity.this,AboutActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.person_change:

			showExitAlert();// 显示是否退出的提示对话框
			break;
		// The title bar acts as the back control.
		case R.id.title_lin:
			finish();
			break;
		// The dialog buttons exist only after showExitAlert(), so exitDialog is already set when
		// these cases run. Logging out clears the stored token and user name before the screen
		// closes.
		case R.id.dialog_ok:
			share.setAccessToken("");
			share.setUserName("");
			exitDialog.dismiss();
			finish();
			break;
		case R.id.dialog_no:
			// Cancelling only closes the dialog; the stored login stays.
			exitDialog.dismiss();
			break;
		default:
			break;
		}
	}
	 /**
	  * Builds the logout dialog with a custom layout; its buttons report back to this activity's
	  * onClick.
	  */
	 protected void showExitAlert(){
	        exitDialog = new AlertDialog.Builder(this).create();//获取dialog  
	        // show() comes before setContentView because AlertDialog builds its own content when
	        // it is first shown and would replace a layout set earlier.
	        exitDialog.show();  
	        Window window = exitDialog .getWindow();  
	        //设置窗口的内容页面,change_dialog.xml文件中定义view内容  
	        window.setContentView(R.layout.change_dialog);
	        TextView contenttv = (TextView)window.findViewById(R.id.dialog_content);  
	        
	        WindowManager.LayoutParams lp = window.getAttributes();
	        // Width is the screen width less 100 pixels and height is half of that: a 1080-pixel
	        // screen gives 980 by 490.
	        lp.width = ApplicationUtil.getScreenWidth(this)-100;
	        lp.height = (int) (0.5f *lp.width);
	        window.setAttributes(lp);
	        Button ok =(Button)window.findViewById(R.id.dialog_ok);  
	        Button no=(Button)window.findViewById(R.id.dialog_no);  
	        ok.setOnClickListener(this);  
	        no.setOnClickListener(this);
	        contenttv.setText("您要退出当前登录账号("+user_name+")吗？");
	 }
	
	
	//------------------------------------------------加载服务端数据----------------------------
		//用户信息
		public void loaduserInfo(){
			new Thread(){
				public void run(){
					// The network call runs off the main thread; the reply is kept in a field
					// because the message carries no data.
					userInfoContent = Model.getUserInfo(CommonUtil.GetUserInfoParams(access_token, "201"));
					handler.sendEmptyMessage(43); 
				}
			}.start();
		}
		/**
		 * Created on the main thread at field initialization, so handleMessage runs on that thread
		 * and may change views.
		 */
		private Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 43:
					try {
						check(userInfoContent);
						// The loading view is hidden for every reply, including a network error.
						process.setVisibility(View.GONE);
						// If the content is not a JSON object, for example "505", this throws, and
						// only the net view is left showing.
						JSONObject jsonObject = new JSONObject(userInfoContent);
						Log.i("hehe", "user   "+jsonObject);
						String error_code = jsonObject.optString("error_code");
						// Code "2003" sends the user back to login; codes other than "2003" and
						// "2000" leave the screen as it is.
						if(error_code.equals("2003")){//未登录token已经过期
							Toast.makeText(PersonInfoActivity.this, "您的帐号在其他手机设备登录,需要您重新登录验证", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(PersonInfoActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}else if(error_code.equals("2000")){
							imageLoader.displayImage(jsonObject.optString("user_image"), personimg, options);
							personname.setText(jsonObject.optString("user_name"));
							personmoney.setText(jsonObject.optString("amount")+"点");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 47:
					// Closes any earlier progress dialog first, so repeated taps do not stack
					// dialogs.
					if (mDup != null) {
						mDup.dismiss();
					}
					mDup = new DialogUpload(PersonInfoActivity.this, R.string.clear_cache_load);
					mDup.setCanceledOnTouchOutside(false);
					mDup.show();
					break;
				case 48:
					// The success toast is shown only while the progress dialog is still up.
					if (mDup != null && mDup.isShowing()) {
						mDup.dismiss();
						Toast.makeText(PersonInfoActivity.this, getResources().getString(R.string.clear_cache_success), 1000).show();
					}
					break;

				default:
					break;
				}
			}
			
		};
		
		public void clearCache() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(47);
					// Keeps the progress dialog on screen for at least half a second before the
					// directory is deleted; message 48 follows the deletion.
					SystemClock.sleep(500);
					File file = new File("/mnt/sdcard/1001P/");
					FileManager.delDirectory(file);
					handler.sendEmptyMessage(48);
				}
			}).start();
		}
}
