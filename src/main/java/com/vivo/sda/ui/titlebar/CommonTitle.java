/*
 * A compound title bar: the two-argument constructor inflates a layout with a left button, a title
 * text and a right button into this RelativeLayout and keeps the three views, and each setter then
 * changes one of those kept views directly.
 */
package com.vivo.sda.ui.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.sda.R;

public class CommonTitle extends RelativeLayout {
	private TextView mTitle;
	private Button mLeftButton;
	private Button mRightButton;

	/**
	 * Leaves the three view fields null, so the setters below need an instance built with the
	 * attribute constructor, which XML inflation uses.
	 */
	public CommonTitle(Context context) {
		super(context);
	}

	public CommonTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_title_bar, this);
		mLeftButton = (Button) findViewById(R.id.commontitlebar_leftButton);
		mRightButton = (Button) findViewById(R.id.commontitlebar_rightButton);
		mTitle = (TextView) findViewById(R.id.commontitlebar_title);
	}
	
	/**
	 * Changes the button's current layout params in place, so the button must already have params,
	 * as it does after inflation; setLayoutParams is then called so the new size takes effect.
	 */
	public void setLeftButtonHeight(int height) {
		ViewGroup.LayoutParams lp = mLeftButton.getLayoutParams();
		lp.height = height;
		mLeftButton.setLayoutParams(lp);
	}

	public void setLeftButtonWidth(int width) {
		ViewGroup.LayoutParams lp = mLeftButton.getLayoutParams();
		lp.width = width;
		mLeftButton.setLayoutParams(lp);
	}
	
	public void setLeftButtonText(int textId) {
		mLeftButton.setText(textId);
	}
	
	public void setLeftButtonBackground(int resid) {
		mLeftButton.setBackgroundResource(resid);
	}
	public void setLeftButtonDrawable(int resid){
		Drawable drawable= getResources().getDrawable(resid); 
		mLeftButton.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
	}
	public void setTitleText(int textId) {
		mTitle.setText(textId);
	}
	
	public void setTitleText(String text) {
		mTitle.setText(text);
	}

	public void setRightButtonText(int textId) {
		mRightButton.setText(textId);
	}
	
	public void setRightButtonText(String text) {
		mRightButton.setText(text);
	}

	public void setRightButtonBackground(int resid) {
		mRightButton.setBackgroundResource(resid);
	}

	/**
	 * A null listener is ignored and any listener already set stays in place, so this cannot clear
	 * a listener.
	 */
	public void setLeftButtonClickListener(OnClickListener listener) {
		if (null != listener) {
			mLeftButton.setOnClickListener(listener);
		}
	}

	public void setRightButtonClickListener(OnClickListener listener) {
		if (null != listener) {
			mRightButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * INVISIBLE keeps the space the button takes in the layout, unlike GONE.
	 */
	public void hideRightButton(boolean isHide){
		mRightButton.setVisibility(isHide? View.INVISIBLE : View.VISIBLE);
	}

}
