/*
 * Lists the enterprise contacts. onResume calls refreshContacts, which asks the bound AIDL service
 * for every contact, turns each one into a name/number map in contacts, and notifies the
 * SimpleAdapter that reads that list. Because the reload is tied to onResume, coming back to the
 * tab always shows the service's current list.
 */
package com.valvirex.android.fragment;

import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.remote.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.data.EnterpriseContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts tab: the enterprise's members, each name over its number.
 */
public class ContactFragment extends Fragment {

    private static final String TAG = "ContactFragment";

    /**
     * contactsAdapter holds this same list, so it is only cleared and refilled in place, each time
     * followed by notifyDataSetChanged.
     */
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private SimpleAdapter contactsAdapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        contactsAdapter = new SimpleAdapter(getContext(), contacts, android.R.layout.simple_list_item_2,
                new String[] {"name", "number"}, new int[] {android.R.id.text1, android.R.id.text2});
        ListView list = view.findViewById(R.id.contact_fragment_list);
        emptyView = view.findViewById(R.id.contact_fragment_empty);
        list.setEmptyView(emptyView);
        list.setAdapter(contactsAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContacts();
    }

    /**
     * Reloads the enterprise contacts from the service.
     */
    public void refreshContacts() {
        IServiceAIDL service = getActivity() == null ? null : ((BaseActivity) getActivity()).getAIDLService();
        // Before the view exists, or while no service is bound, nothing is loaded and the old rows
        // remain.
        if (service == null || contactsAdapter == null) {
            return;
        }
        try {
            List<EnterpriseContact> all = service.listEnterpriseContactsAll();
            // The list is cleared before the null check, so a null answer empties it and the empty
            // view appears instead of stale rows.
            contacts.clear();
            if (all != null) {
                for (EnterpriseContact contact : all) {
                    Map<String, String> row = new HashMap<>();
                    row.put("name", contact.getUser().getName());
                    // The second line depends on the kind of contact: when isEnterpriseContactUser
                    // is true it shows getUser().getPhone(), and otherwise getUser().getNumber().
                    row.put("number", contact.isEnterpriseContactUser() ? contact.getUser().getPhone()
                            : contact.getUser().getNumber());
                    contacts.add(row);
                }
            }
            contactsAdapter.notifyDataSetChanged();
        } catch (RemoteException e) {
            // listEnterpriseContactsAll throws before the clear, so after a RemoteException the
            // previous rows stay on screen.
            L.e(TAG, e);
        }
    }
}
