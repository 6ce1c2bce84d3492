/*
 * Lists the friend invitations passed in as UserProfile entries, all selected at first, and lets
 * the user toggle each one by tapping it. The state field works as the selection flag, with 4 for
 * selected and 1 for unselected. On Next, unselected messages are deleted by their message id and
 * selected invitations are accepted. The loading dialog then waits in onMessage until count
 * 200-replies have arrived, or until an exception or error reply comes in.
 */
package com.valvirex.android.activity.login;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.InviteMemberAdapter;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.Msg;
import com.jalrovik.common.widget.toast.ToastUtils;

import app.remote.IServiceAIDL;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows the received invite messages and accepts the selected
 * ones.
 * 
 */
public class InviteMsgActivity extends BaseMobileActivity {

	public static final String EXTRA_INVITATION_LIST = "invitation_list";

	/**
	 * Replaced in onCreate by the intent's list; selectAll and toggleSelection change the state of
	 * these entries in place.
	 */
	private List<UserProfile> invitations = new ArrayList<UserProfile>();

	private ListView memberListView;

	private InviteMemberAdapter adapter;

	private View nextButton;

	private Animation rotateAnimation;

	private List<UserProfile> selectedInvitations = new ArrayList<UserProfile>();

	private List<UserProfile> unselectedInvitations = new ArrayList<UserProfile>();

	/**
	 * Number of accept replies still awaited. collectSelections sets it and each 200 reply lowers
	 * it.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_invite_select_memb);

		memberListView = findViewById(R.id.select_mem_list);
		nextButton = findViewById(R.id.next_button);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSelections();
			}
		});

		// The caller must supply this extra, because selectAll iterates the result straight away.
		invitations = getIntent().getParcelableArrayListExtra(
				EXTRA_INVITATION_LIST);
		// Every entry is set to state 4 before the adapter is first built, so all invitations
		// start selected.
		selectAll();
		adapter = new InviteMemberAdapter(InviteMsgActivity.this, invitations);
		memberListView.setAdapter(adapter);

		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (position < 0) {
					return;
				}
				
				UserProfile u = (UserProfile) adapter.getItem(position);
				toggleSelection(u);
			}
		});

		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		setTitle(R.string.new_invite_title);

	}

	/**
	 * Rebuilds both lists from the current states on each submit, so repeated taps do not add
	 * entries twice; an entry with a state other than 4 or 1 lands in neither. For example, three
	 * entries with two at 4 give count = 2.
	 */
	private void collectSelections() {
		selectedInvitations.clear();
		unselectedInvitations.clear();
		// State 4 marks a selected invitation, state 1 an unselected one.
		for (UserProfile u : invitations) {
			if (u.getState() == 4) {
				selectedInvitations.add(u);
			} else if (u.getState() == 1) {
				unselectedInvitations.add(u);
			}
		}
		count = selectedInvitations.size();
	}

	/**
	 * Unselected messages are removed first via deleteNewsMessage with their message id. With nothing
	 * selected, the user leaves at once, because no 4073 replies are expected. Otherwise each
	 * selected id goes to agreeFriendInvitation, then refreshCloudMeetingRoom runs, and the loading dialog waits for the
	 * replies.
	 */
	private void submitSelections() {
		collectSelections();
		// First, delete the unselected messages.
		for(UserProfile u : unselectedInvitations) {
			try {
				// extend holds the message id copied in by GuideAfterRegisterActivity. A failed
				// delete is logged and the loop goes on.
				getAIDLService().deleteNewsMessage(u.getExtend());
			} catch (RemoteException e) {
				L.e("deleteUserNotification error", e);
			}
		}
		if (selectedInvitations.isEmpty()) {
			goMainActivity();
		} else {
			// Accept calls are sent one by one, and each reply arrives separately as
			// BS_AGREE_INVITE_FREND_RESPONSE.
			for (UserProfile u : selectedInvitations) {
				try {
					getAIDLService().agreeFriendInvitation(u.getId());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			try {
				getAIDLService().refreshCloudMeetingRoom();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			popupDialog(R.string.loading);
			
		}
	}

	private void selectAll() {
		for (UserProfile u : invitations) {
			u.setState(4);
		}
	}

	public void toggleSelection(UserProfile u) {
		for (UserProfile profile : invitations) {
			// Toggles only the first entry with a matching id; states other than 4 and 1 are left
			// as they are.
			if (profile.getId() == u.getId()) {

				if (profile.getState() == 4) {
					profile.setState(1);
				} else if (profile.getState() == 1) {
					profile.setState(4);
				}
				break;
			}
		}

		adapter.notifyDataSetChanged();
	}

	public void refreshList() {
		adapter.setData(invitations);
	}

	@Override
	protected void onViewAndServiceReady(IServiceAIDL bindService) {
		// Hands the current list to the adapter again once the service is bound.
		refreshList();
	}

	@Override
	protected void onMessage(Message message) {
		super.onMessage(message);
		if (Msg.Business.BS_AGREE_INVITE_FREND_RESPONSE == message.what) {
		    // An exception reply stops waiting at once and goes to the main screen, without a
		    // toast.
		    if(message.obj instanceof Exception) {
                hideDialog();
                goMainActivity();
            }
            else if (message.arg1 == 200) {
				// With two selected, the first 200 leaves count at 1 and the second brings it to 0
				// and leaves; the <= test also covers extra replies.
				count--;
				if (count <= 0) {
					hideDialog();
					goMainActivity();
				}
			} else if (message.arg1 == 400) {
				// Error replies close the dialog but stay on this screen, so Next can be pressed
				// again, and that call resets count through collectSelections.
				hideDialog();
				RestMessage restMessage = ((RestMessage) message.obj);
				// This branch assumes a 400 always carries a RestMessage. Code 7003 gets its own
				// message; every other code gets the generic one.
				if (restMessage.getErrorCode() != 7003) {
					ToastUtils.show(this,getString(R.string.error_op),Toast.LENGTH_SHORT);
				} else {
					ToastUtils.show(this,getString(R.string.error_7003),Toast.LENGTH_SHORT);
				}
			} else {
				hideDialog();
				ToastUtils.show(this,getString(R.string.error_op),Toast.LENGTH_SHORT);
			}
		}
	}

}
