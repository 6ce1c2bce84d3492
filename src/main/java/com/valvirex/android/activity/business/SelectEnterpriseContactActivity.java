/*
 * Builds one row per selectable contact once the service is ready, checks the rows the page had
 * already picked, and on OK gathers the checked rows by position. candidates and the adapter are
 * filled in step, so a row's position indexes both. Subclasses narrow the list through
 * isSelectable.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.remote.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.rest.model.AddMoreDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks enterprise contacts for a web page. The page may pass a "title", the contacts already
 * picked ("selected_contact_result") and e-mail addresses ("select_mail_contact"); OK answers
 * with the picked contacts and the addresses, unchanged.
 */
public class SelectEnterpriseContactActivity extends BaseMobileActivity {

    private static final String TAG = "SelectContact";

    /**
     * Models for the shown rows, in row order; done() reads them by the ListView's checked
     * positions.
     */
    private final List<AddMoreDataModel> candidates = new ArrayList<>();
    private ArrayAdapter<String> namesAdapter;
    private ListView list;
    /**
     * The page's addresses, kept only to be handed back; an empty list when none were passed.
     */
    private ArrayList<String> mails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_enterprise_contact);
        setSupportActionBar(findViewById(R.id.toolbar));
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        mails = getIntent().getStringArrayListExtra("select_mail_contact");
        if (mails == null) {
            mails = new ArrayList<>();
        }
        list = findViewById(R.id.select_contact_list);
        // The platform's multiple-choice row layout, with one row per name added in showContacts.
        namesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(namesAdapter);
        findViewById(R.id.select_contact_done).setOnClickListener(v -> done());
    }

    /**
     * Whether the contact can be picked here: every member.
     */
    protected boolean isSelectable(EnterpriseContact contact) {
        return true;
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        super.onViewAndServiceReady(service);
        // A failed remote call is logged and treated like an empty result, so the screen shows no
        // rows rather than stopping.
        List<EnterpriseContact> all = null;
        try {
            all = service.listEnterpriseContactsAll();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
        List<EnterpriseContact> contacts = all != null ? all : new ArrayList<>();
        // Rows are added on the UI thread; contacts is a final local, so the lambda can capture
        // it.
        runOnUiThread(() -> showContacts(contacts));
    }

    private void showContacts(List<EnterpriseContact> contacts) {
        // Read from the intent on each call. It is null when the page passed none, and then no row
        // starts checked.
        List<AddMoreDataModel> selected = getIntent().getParcelableArrayListExtra("selected_contact_result");
        for (EnterpriseContact contact : contacts) {
            if (!isSelectable(contact)) {
                continue;
            }
            DepartmentsMumber member = contact.getUser();
            AddMoreDataModel model = new AddMoreDataModel();
            model.setDeviceType(member.getClientType());
            model.setOriginDeviceType(member.getClientType());
            model.setDeviceId(member.getuId());
            model.setDialNumber(member.getNumber());
            model.setDisplayName(member.getName());
            candidates.add(model);
            namesAdapter.add(member.getName());
            if (selected != null) {
                for (AddMoreDataModel picked : selected) {
                    // A row is checked when any earlier pick has the same device id. Its position
                    // is candidates.size() - 1, the row just added.
                    if (picked.getDeviceId() == model.getDeviceId()) {
                        list.setItemChecked(candidates.size() - 1, true);
                    }
                }
            }
        }
    }

    private void done() {
        ArrayList<AddMoreDataModel> picked = new ArrayList<>();
        // Walks positions 0 to candidates.size() - 1, and each checked row adds its model, so the
        // answer follows list order, not picking order.
        for (int i = 0; i < candidates.size(); i++) {
            if (list.isItemChecked(i)) {
                picked.add(candidates.get(i));
            }
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra("selected_contact_result", picked);
        result.putStringArrayListExtra("select_mail_contact", mails);
        setResult(RESULT_OK, result);
        finish();
    }
}
