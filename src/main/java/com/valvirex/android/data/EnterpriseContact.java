/*
 * Wraps one member and classifies it by its client type.
 */
package com.valvirex.android.data;

import com.valvirex.shared.DeviceType;

/**
 * An entry of the enterprise contacts: a member that is a user, or a device.
 */
public class EnterpriseContact {

    private final DepartmentsMumber user;

    public EnterpriseContact(DepartmentsMumber user) {
        this.user = user;
    }

    /**
     * Whether the member is a user (a soft client) rather than a device.
     */
    public boolean isEnterpriseContactUser() {
        // Compares the stored clientType with DeviceType.SOFT's value; any other client type
        // counts as a device.
        return user.getClientType() == DeviceType.SOFT.getValue();
    }

    public DepartmentsMumber getUser() {
        return user;
    }
}
