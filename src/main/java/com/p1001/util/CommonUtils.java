/*
 * Static helpers that start the video player activity with a file path and pay mode, and that read
 * the phone's device id and subscriber id from TelephonyManager.
 */
package com.p1001.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.p1001.activity.VideoPlayer;

public class CommonUtils {
	
	public static void startVideo(String file_path,Context context,int pay_mode) {
		
		 Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==200)
				{
					Intent intent = new Intent(context, VideoPlayer.class);
					 intent.putExtra("fileUrl", file_path);
					 intent.putExtra("pay_mode", pay_mode);
					 context.startActivity(intent);
				}
				else if(msg.what==201)
				{
					Toast.makeText(context,"网络连接失败", 1000).show();
				}
				else if(msg.what==202)
				{
					Toast.makeText(context,"取消订购", 1000).show();
				}
				else if(msg.what!=202)
				{
					Toast.makeText(context,"错误", 1000).show();
				}
			};
		};
		
		
		
 		 // Starts VideoPlayer at once with the "fileUrl" and "pay_mode" extras. The intent carries
 		 // no new-task flag, so callers pass an Activity context.
 		 Intent intent = new Intent(context, VideoPlayer.class);
		 intent.putExtra("fileUrl", file_path);
		 intent.putExtra("pay_mode", pay_mode);
		 context.startActivity(intent);
	}

	/**
	 * String concatenation turns a null id into the text "null" instead of returning null. The
	 * call needs the phone-state permission.
	 */
	public static String getDeviceKey(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return "" + tm.getDeviceId();
	}
	
	/**
	 * Same pattern for the subscriber id: a missing SIM id comes back as "null".
	 */
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return "" + tm.getSubscriberId();
		
	}
	
	
	
}
