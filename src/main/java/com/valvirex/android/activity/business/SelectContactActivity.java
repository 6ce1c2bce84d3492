/*
 * Keeps the parent's picker and its answer and changes only its filter: members whose
 * isEnterpriseContactUser is true are left out of the list.
 */
package com.valvirex.android.activity.business;

import com.valvirex.android.data.EnterpriseContact;

/**
 * Picks terminals for a web page: the enterprise's devices, not its users. It answers as
 * SelectEnterpriseContactActivity does.
 */
public class SelectContactActivity extends SelectEnterpriseContactActivity {

    @Override
    protected boolean isSelectable(EnterpriseContact contact) {
        return !contact.isEnterpriseContactUser();
    }
}
