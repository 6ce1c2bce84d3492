/*
 * Dialog fragment offering four share choices and returning the chosen ShareType through
 * InputCallback. newInstance is the entry point: it sets the callback before showing and replaces
 * any fragment under FLAG in one back-stack transaction that show commits. A click goes through
 * sendResult, which reports the choice and then dismisses. onCreateDialog and onResume work
 * together through needDestroy to close an instance that has no callback.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.valvirex.android.R;
import com.valvirex.android.utils.NemoAlertDialogBuilder;

public class ShareSelectDialog extends DialogFragment {

	public static final String FLAG = "ShareSelectDialog";
	private volatile boolean needDestroy = false;
	private InputCallback callback;
	
	public enum ShareType{
		FAVORITY_ONLY,
		WEIXIN_FRIEND,
		WEIXIN_CIRCLE,
		SINA_WEIBO
	}
	
	public interface InputCallback {
		public void onCallback(ShareType type);
	}

	/**
	 * Removing prev and adding the new dialog share one transaction, so one back press undoes
	 * both. The returned fragment may not be on screen yet, because a committed transaction runs
	 * later.
	 */
	public static DialogFragment newInstance(FragmentManager fm,
			InputCallback callback) {

		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(FLAG);
		if (prev != null) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		ShareSelectDialog df = new ShareSelectDialog();
		// Set before show so that onCreateDialog sees it and leaves needDestroy false.
		df.callback = callback;

		df.show(ft, FLAG);
		return df;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needDestroy) {
			close();
		}
	}

	/**
	 * Besides dismissing, commits an explicit removal of this fragment from its manager.
	 */
	private void close() {
		dismiss();
		getFragmentManager().beginTransaction().remove(this).commit();
	}
	
	/**
	 * Calls the callback first and dismisses afterwards; it relies on the callback that
	 * newInstance set.
	 */
	public void sendResult(ShareType type){
		callback.onCallback(type);
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated by the system (rotation, process restore) without its callback: onResume
		// closes it at once.
		needDestroy = callback == null;
		Context ctx = getActivity();
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.share_select_layout, null);
		View button_set_privacy = contentView.findViewById(R.id.button_set_favority_only);
		button_set_privacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult(ShareType.FAVORITY_ONLY);
			}
		});
		
		View button_share_wechat_friend = contentView.findViewById(R.id.button_share_webchat_friend);
		button_share_wechat_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult(ShareType.WEIXIN_FRIEND);
			}
		});
		
		View button_share_wechat_circle = contentView.findViewById(R.id.button_share_webchat_circle);
		button_share_wechat_circle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult(ShareType.WEIXIN_CIRCLE);
			}
		});
		
		View button_share_weibo = contentView.findViewById(R.id.button_share_weibo);
		button_share_weibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult(ShareType.SINA_WEIBO);
			}
		});
		
		return new NemoAlertDialogBuilder(ctx, R.style.NemoDialogStyle).setView(contentView).create();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
