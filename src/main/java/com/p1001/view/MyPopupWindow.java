/*
 * Dismissing this popup also dismisses and forgets the linked popup, if one was set.
 */
package com.p1001.view;

import android.widget.PopupWindow;

public class MyPopupWindow extends PopupWindow {
	private PopupWindow pop;
	
	public  void setOtherWindow(PopupWindow pop){
		this.pop = pop;
	}
	@Override
	public void dismiss() {
		if (pop != null) {
			pop.dismiss();
			pop = null;
		}
		super.dismiss();
	}
	
}
