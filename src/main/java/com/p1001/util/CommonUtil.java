/*
 * Builds the signed form bodies for server calls, formats server times, and shows the app's
 * confirm dialog and the shelf-delete prompt built on it. It also loads and saves the search
 * history as one serialized list in a private file. Every Get...Params method passes alternating
 * name/value pairs to params(), which URL-encodes each value into the body and signs the raw
 * values.
 */
package com.p1001.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.common.History;
import com.p1001.db.BookShelfBean;
import com.p1001.db.DBManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 请求参数、时间格式、书架删除提示与搜索历史
 * <p>
 * Each Get...Params builds the form body that Model posts: the values in order, an action_id,
 * and a sign (MD5 of the values followed by APP_KEY) that the server checks.
 */
public class CommonUtil {

	/**
	 * Appended to the joined values before hashing, so the server must use the same key for a sign
	 * to match.
	 */
	public static final String APP_KEY = "p1001";
	/**
	 * Name of the file in the app's private files directory.
	 */
	private static final String HISTORY_FILE = "search_history";

	/**
	 * Pairs must alternate name and value, so their count is even.
	 */
	private static String params(String... pairs) {
		StringBuilder body = new StringBuilder();
		StringBuilder values = new StringBuilder();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				// A null value becomes "" both in the body and in the signed text.
				String value = pairs[i + 1] == null ? "" : pairs[i + 1];
				// Only the raw values enter the sign, in order and without separators; names and
				// URL encoding do not. Example: GetRankParams("w") hashes "401" + "w" followed by
				// APP_KEY.
				values.append(value);
				body.append(pairs[i]).append('=').append(URLEncoder.encode(value, "utf-8")).append('&');
			}
			byte[] md5 = MessageDigest.getInstance("MD5").digest((values + APP_KEY).getBytes("utf-8"));
			body.append("sign=");
			for (byte b : md5) {
				// Each digest byte becomes two lowercase hex digits. A Byte argument prints
				// unsigned, so -1 gives ff, and the sign is 32 characters long.
				body.append(String.format("%02x", b));
			}
		} catch (Exception e) {
			// On failure, the body built so far is returned, possibly without a sign.
			e.printStackTrace();
		}
		return body.toString();
	}

	public static String GetHomeThemListParams(String action_id) {
		// The caller chooses the action id, because the home lists differ only by it.
		return params("action_id", action_id);
	}

	public static String GetEveryThemDetailParams(String id) {
		return params("action_id", "203", "id", id);
	}

	public static String GetCommendParams(int id) {
		return params("action_id", "301", "commend_id", String.valueOf(id));
	}

	public static String GetRankParams(String ranking) {
		return params("action_id", "401", "ranking", ranking);
	}

	public static String GetKeywordParams(String keywords) {
		return params("action_id", "501", "keywords", keywords);
	}

	public static String GetWholeBook(String sex) {
		return params("action_id", "502", "sex", sex);
	}

	public static String GetVIPBookParams(String type) {
		return params("action_id", "503", "type", type);
	}

	public static String GetCateUpdateParams(String cate_id) {
		return params("action_id", "504", "cate_id", cate_id);
	}

	public static String GetCateMoodsParams(String cate_id) {
		return params("action_id", "506", "cate_id", cate_id);
	}

	public static String GetCateFullParams(String cate_id) {
		return params("action_id", "507", "cate_id", cate_id);
	}

	public static String GetCateFreeParams(String cate_id) {
		return params("action_id", "508", "cate_id", cate_id);
	}

	public static String GetBookInfoParams(String bk_id) {
		return params("action_id", "601", "bk_id", bk_id);
	}

	public static String GetBookContentParams(String bk_id, String chapter_id, boolean isVip, String access_token) {
		// isVip is sent as "1" or "0". A null access_token goes out as an empty value.
		return params("action_id", "602", "bk_id", bk_id, "chapter_id", chapter_id,
				"is_vip", isVip ? "1" : "0", "access_token", access_token);
	}

	public static String GetUserInfoParams(String access_token, String action_id) {
		return params("action_id", action_id, "access_token", access_token);
	}

	public static String GetAlterPwdParams(String access_token, String action_id, String oldpwd, String newpwd) {
		return params("action_id", action_id, "access_token", access_token, "oldpwd", oldpwd, "newpwd", newpwd);
	}

	public static String GetUserFeedParams(String access_token, String action_id, String content, String contact) {
		return params("action_id", action_id, "access_token", access_token, "content", content, "contact", contact);
	}

	public static String GetBuyVipParams(String access_token, String action_id, String month) {
		return params("action_id", action_id, "access_token", access_token, "month", month);
	}

	public static String GetLoginParams(String user_name, String password, String expire_time) {
		return params("action_id", "101", "user_name", user_name, "password", password, "expire_time", expire_time);
	}

	public static String GetRegistParams(String user_name, String password, String email,
			String expire_time, String weibo_id, String qq_openid) {
		return params("action_id", "102", "user_name", user_name, "password", password, "email", email,
				"expire_time", expire_time, "weibo_id", weibo_id, "qq_openid", qq_openid);
	}

	public static String GetPwdParams(String user_name, String email) {
		return params("action_id", "103", "user_name", user_name, "email", email);
	}

	/**
	 * lastUpTime comes from the server in epoch seconds; shown as 年-月-日 时:分.
	 */
	public static String getStrTime(String lastUpTime) {
		try {
			// Seconds times 1000 gives the milliseconds that Date expects. The result is formatted
			// in the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(lastUpTime) * 1000L));
		} catch (NumberFormatException e) {
			// Text that is not a whole number comes back unchanged.
			return lastUpTime;
		}
	}

	/**
	 * Shows change_dialog (the text, 确定 and 取消) sized as the app's other dialogs.
	 */
	public static AlertDialog showChangeDialog(Context context, String content) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The custom layout is set after show(), once the dialog has built its own content, so
		// that content does not replace it.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.change_dialog);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Example: a 720 px wide screen gives a 620 × 310 px dialog.
		lp.width = ApplicationUtil.getScreenWidth(context) - 100;
		lp.height = (int) (lp.width * 0.5f);
		window.setAttributes(lp);
		((TextView) window.findViewById(R.id.dialog_content)).setText(content);
		return dialog;
	}

	/**
	 * Asks before removing one book: from the shelf table, from the caller's list, then redraws.
	 */
	public static void showDeleteAlert(final BaseAdapter adapter, Context context,
			final List<BookShelfBean> list, final int position) {
		final DBManager dbManager = new DBManager(context);
		final AlertDialog dialog = showChangeDialog(context, "确定从书架删除《"
				+ list.get(position).getBookName() + "》吗？");
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The book id must parse as an int. position is read when OK is tapped, so the
				// list must still hold that book at that index.
				dbManager.shelfDelete(Integer.valueOf(list.get(position).getBookId()));
				list.remove(position);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The saved search history, or null when none was saved yet.
	 */
	@SuppressWarnings("unchecked")
	public static List<History> readInfo(Context context) {
		try {
			FileInputStream in = context.openFileInput(HISTORY_FILE);
			ObjectInputStream ois = new ObjectInputStream(in);
			// The cast is unchecked. Any failure, such as no file yet or unreadable content,
			// returns null.
			List<History> list = (List<History>) ois.readObject();
			ois.close();
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveInfo(Context context, List<History> list) {
		try {
			// Each save writes the whole list over the previous file. Failures are printed and
			// otherwise ignored.
			FileOutputStream out = context.openFileOutput(HISTORY_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(list);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
