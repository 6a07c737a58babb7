/*
 * Creates a full-screen RelativeLayout and installs it as the main activity's content view. All
 * three view fields inherited from ADView refer to this one layout.
 */
package com.dalbetro.japppipe;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class ADRootView extends ADView {

public ADRootView() {

    // Must run before setContentView, because it creates _viewGroup.
    this.initViewGroup();
	ADMainActivity.getMainActivity().setContentView(_viewGroup);

}

@Override
protected void initViewGroup() {

	_viewGroup = new RelativeLayout(ADMainActivity.getMainActivity());
	RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	rootLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
	rootLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
	_viewGroup.setLayoutParams(rootLayoutParams);
	_baseView = _viewGroup;
	_view = _viewGroup;
	// Makes the layout's padding account for the system bars.
	_baseView.setFitsSystemWindows(true);
	
}

public void getWindowVisibleDisplayFrame(Rect outFrame) {
	
	// Fills outFrame with the part of the window that is still visible, in window coordinates.
	_baseView.getWindowVisibleDisplayFrame(outFrame);
	
}

}
