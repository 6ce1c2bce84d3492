/*
 * Dialog fragment offering three share choices, with no favourite-only option, and returning the
 * chosen ShareType through InputCallback. newInstance sets the callback, removes any fragment
 * under FLAG and shows the new dialog in one back-stack transaction. Each button goes through
 * sendResult, which reports the choice and then dismisses. needDestroy, set in onCreateDialog,
 * makes onResume close an instance that has no callback.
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

public class ShareWebViewSelectDialog extends DialogFragment {

	/**
	 * Same string as ShareSelectDialog.FLAG, so newInstance here also removes a ShareSelectDialog
	 * shown under that tag, and that class's newInstance removes this one.
	 */
	public static final String FLAG = "ShareSelectDialog";
	private volatile boolean needDestroy = false;
	private InputCallback callback;
	
	public enum ShareType{
		WEIXIN_FRIEND,
		WEIXIN_CIRCLE,
		SINA_WEIBO
	}
	
	public interface InputCallback {
		public void onCallback(ShareType type);
	}

	/**
	 * Removal and addition share one transaction committed by show, so one back press undoes both;
	 * the fragment is returned before that transaction runs.
	 */
	public static DialogFragment newInstance(FragmentManager fm,
			InputCallback callback) {

		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(FLAG);
		if (prev != null) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		ShareWebViewSelectDialog df = new ShareWebViewSelectDialog();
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
	 * Reports the choice before dismissing; it relies on the callback that newInstance set.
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
				R.layout.share_webview_select_dialog, null);
		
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
