/*
 * Shows a three-page swipeable image guide with a circle indicator, plus buttons that lead to the
 * login-or-meeting screen or to registration. The pages are ImageViews built in code from
 * GUIDE_IMAGES and handed to ViewPagerAdapter. Both the pager and the indicator report page
 * changes back to this activity, which keeps the indicator's current page in step and logs it.
 * After the service binds, it asks whether the user is logged out and stores the answer in
 * needLogin. Every button finishes this activity.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.base.widget.PagerIndicator;
import com.valvirex.android.adapter.ViewPagerAdapter;
import com.jalrovik.analytics.AnalyticsTracker;

import app.remote.IServiceAIDL;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动引导页界面，主要功能有以下两个：
 * 1.展示application的信息；
 * 2.展示注册登录入口。
 */
public class LaunchUserGuideActivity extends BaseMobileActivity 
	implements ViewPager.OnPageChangeListener {
	
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private List<View> pageViews;
	
	private LinearLayout buttonLayout;
	private Button registerButton;
	private Button loginButton;
	private Button goMainButton;
	
	private PagerIndicator pageIndicator;
	
	/**
	 * Stays false until the service answers, and also if that call fails.
	 */
	private boolean needLogin = false;
	
	/**
	 * The array order is the page order, and its length sets the page count, here three.
	 */
	private static final int[] GUIDE_IMAGES = new int[]{
		R.drawable.bg_user_guide_1, R.drawable.bg_user_guide_2, R.drawable.bg_user_guide_3};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The translucent status flag exists only from KitKat on, and it is added before
		// super.onCreate installs the content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// 透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_user_guide);
		enableHomeButton(false);

		buttonLayout = findViewById(R.id.button_layout);
		registerButton = findViewById(R.id.register_button);
		loginButton = findViewById(R.id.login_button);
		goMainButton = findViewById(R.id.go_main_button);
		
		pageViews = new ArrayList<>();
		// One params object is shared by every page so that each image fills the pager.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		for(int i = 0; i < GUIDE_IMAGES.length; i++) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(mParams);
			image.setBackgroundResource(GUIDE_IMAGES[i]);
			pageViews.add(image);
		}
		
		viewPager = findViewById(R.id.user_guide);
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// The indicator is given both the pager and this listener, so page changes reach
		// onPageSelected.
		viewPager.setOnPageChangeListener(this);
		
		pageIndicator = findViewById(R.id.xcircleindicator);
		
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setOnPageChangeListener(this);

		// Login and the "go main" button both open LoginOrMeetingActivity; only "go main" also
		// records which image was showing.
		findViewById(R.id.login_button).setOnClickListener(v->{
			startActivity(new Intent(LaunchUserGuideActivity.this, LoginOrMeetingActivity.class));
			finish();
		});
		
		findViewById(R.id.register_button).setOnClickListener(v->{
			startActivity(new Intent(LaunchUserGuideActivity.this, RegisterActivity.class));
			finish();
		});
		
		findViewById(R.id.go_main_button).setOnClickListener(v->{
			AnalyticsTracker.onEvent(LaunchUserGuideActivity.this, "welcome_page_use_button", "image_index", 
					String.valueOf(viewPager.getCurrentItem()));
			startActivity(new Intent(LaunchUserGuideActivity.this, LoginOrMeetingActivity.class));
			finish();
		});
		
	}

	@Override
	protected void onViewAndServiceReady(IServiceAIDL bindService) {
		L.d("LaunchUserGuideActivity, onViewAndServiceReady");
		try {
			// After a RemoteException the error is logged and needLogin keeps its earlier value.
			needLogin = getAIDLService().isLoggedOut();
			L.d("LaunchUserGuideActivity, needLogin:" + needLogin);
		} catch (RemoteException e) {
			L.e("onViewAndServiceReady error", e);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}


	@Override
	public void onPageSelected(int select) {
		L.d("LaunchUserGuideActivity, onPageSelected, select:" + select + ",needLogin:" + needLogin);
		// Moves the indicator highlight to the page the pager settled on.
		pageIndicator.setCurrentItem(select);
		
	}



}
