/*
 * Loads all contacts once when the service is ready and filters them in memory on every text
 * change. The adapter is cleared and refilled on each search.
 */
package com.valvirex.android.activity.business.actions;

import android.log.L;
import android.os.RemoteException;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import app.remote.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the enterprise contacts: every member whose name, number or phone holds the typed
 * text.
 */
public class SearchEnterpriseContactActivity extends BaseMobileActivity {

    private static final String TAG = "SearchEnterpriseContact";

    /**
     * Filled once in onViewAndServiceReady; until then it is empty, so earlier searches find
     * nothing.
     */
    private final List<EnterpriseContact> contacts = new ArrayList<>();
    private ArrayAdapter<String> resultAdapter;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_enterprise_contact);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.menu_search);
        searchInput = findViewById(R.id.search_contact_input);
        resultAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.search_contact_list)).setAdapter(resultAdapter);
        // RxBinding's textChanges emits the current text on subscribe, so search runs once here
        // with the empty field and then again on each edit.
        RxTextView.textChanges(searchInput).subscribe(text -> search(text.toString().trim()));
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        super.onViewAndServiceReady(service);
        try {
            List<EnterpriseContact> all = service.listEnterpriseContactsAll();
            if (all != null) {
                contacts.addAll(all);
            }
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
        // Reruns the search for text typed before the contacts arrived. It runs on the UI thread
        // because it touches the adapter.
        runOnUiThread(() -> search(searchInput.getText().toString().trim()));
    }

    private void search(String keyword) {
        resultAdapter.clear();
        // An empty keyword shows no rows rather than every contact.
        if (keyword.isEmpty()) {
            return;
        }
        for (EnterpriseContact contact : contacts) {
            DepartmentsMumber member = contact.getUser();
            // Matching is a case-sensitive substring test: "li" matches "Julia" but not "Lina".
            if (contains(member.getName(), keyword) || contains(member.getNumber(), keyword)
                    || contains(member.getPhone(), keyword)) {
                // Users are shown with their phone and other members with their number, joined by
                // two spaces.
                resultAdapter.add(member.getName() + "  "
                        + (contact.isEnterpriseContactUser() ? member.getPhone() : member.getNumber()));
            }
        }
    }

    private static boolean contains(String value, String keyword) {
        // A null field never matches.
        return value != null && value.contains(keyword);
    }
}
