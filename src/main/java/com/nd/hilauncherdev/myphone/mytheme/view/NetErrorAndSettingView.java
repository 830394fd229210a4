/*
 * Guide view that inflates its layout into itself and gives its error button an ErrorClickListener
 * bound to this view.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lmanzhuo.wallpaper.R;

/**
 * 网络异常和设置异常引导界面
 */
public class NetErrorAndSettingView extends LinearLayout {
	Button errorButton;

	public NetErrorAndSettingView(Context context) {
		super(context);
	}

	/**
	 * Only this attribute constructor inflates the layout and finds errorButton; the one-argument
	 * constructor leaves them unset.
	 */
	public NetErrorAndSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.common_mywallpaper_neterror_setting, this, true);
		errorButton = findViewById(R.id.framework_viewfactory_err_btn);
		errorButton.setOnClickListener(new ErrorClickListener(this));
	}

}
