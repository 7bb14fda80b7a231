/*
 * Holds a window manager, its layout params, a view, an int array and an index that starts at 0.
 */
package com.vivo.sda.ui.popwindow;

import android.view.View;
import android.view.WindowManager;

public class MyPopWindow {
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View displayView;
	private int[] images;
	private int imageIndex = 0;
}
