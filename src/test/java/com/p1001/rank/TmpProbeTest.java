package com.p1001.rank;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.SearchActivity;
import com.p1001.common.History;
import com.p1001.util.CommonUtil;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpProbeTest {
	@Test
	public void probe() {
		TestHost.start();
		try {
			List<History> l = new ArrayList<History>();
			History h = new History(); h.msg = "old"; h.date = "2014-01-01 10:00:00"; l.add(h);
			CommonUtil.saveInfo(RuntimeEnvironment.getApplication(), l);
			SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
			((EditText) a.findViewById(R.id.search_searchtext)).setText("记");
			shadowOf(Looper.getMainLooper()).idle();
			a.findViewById(R.id.searchbar_searchbtn).performClick();
			ListView lv = a.findViewById(R.id.search_historylist);
			System.out.println("PROBE count " + lv.getAdapter().getCount() + " lin " + a.findViewById(R.id.search_lin_clear).getVisibility());
			lv.requestLayout();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("PROBE laid out ok");
		} catch (RuntimeException e) {
			System.out.println("PROBE threw " + e);
		} finally {
			TestHost.stop();
		}
	}
}
