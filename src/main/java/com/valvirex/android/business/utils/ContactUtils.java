/*
 * Static contact helpers. readAllContacts walks the device contacts provider and returns one name
 * and number pair for each phone number found. updateDeviceState maps a member's state string onto
 * a colored dot and a localized label. getHardDeviceIds joins the numbers of hardware-type members
 * with commas.
 */
package com.valvirex.android.business.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.po.UserPhoneContactModel;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.shared.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {

    /**
     * A shared mutable list. readAllContacts does not fill it and returns its own new list
     * instead.
     */
    public static List<UserPhoneContactModel> userPhoneContact = new ArrayList<>();
    /**
     * The state value "idle" is treated as online.
     */
    public static final String ONLINE = "idle";
    public static final String INCALL = "incall";
    public static final String OFFLINE = "offline";

    /**
     * 读取手机中全部联系人
     * @param context
     * @return 某个联系人的号码查询结果为空时返回 null
     */

    public static List<UserPhoneContactModel> readAllContacts(Context context) {
        List<UserPhoneContactModel> userPhoneContacts = new ArrayList<UserPhoneContactModel>();
        Cursor cursor = null;
        try {
        	// If the query throws or returns null, the outer catch ends the walk and the list is
        	// returned empty.
        	cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            String contactID = "";
            String name = "";
            int idColumn = 0;
            int displayNameColumn = 0;
            // Column indexes are looked up only when rows exist. With zero rows the loop never
            // runs, so the defaults of 0 are never read.
            if (cursor.getCount() > 0) {
                idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            }
            while (cursor.moveToNext()) {
                contactID = cursor.getString(idColumn);
                name = cursor.getString(displayNameColumn);

                Cursor phoneCursor = null;
                try {
                    // The selection is built by concatenating the ID, giving "contact_id=<id>".
                    phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactID, null, null);

                    if (null == phoneCursor) {
                        // This discards every entry collected so far. Both finally blocks still
                        // close their cursors.
                        return null;
                    }
                    int numberColumn = 0;
                    if (phoneCursor.getCount() > 0) {
                        numberColumn = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    }

                    while (phoneCursor.moveToNext()) {
                        String phoneNumber = phoneCursor.getString(numberColumn);
                        if (phoneNumber != null) {

                            // Only spaces and hyphens are removed, so "138 0013-8000" becomes
                            // "13800138000", while "+" and parentheses stay.
                            phoneNumber = phoneNumber.replaceAll(" ", "").replaceAll("-", "");
                            // A contact with two numbers yields two entries with the same name. A
                            // contact with no numbers yields none.
                            userPhoneContacts.add(new UserPhoneContactModel(name, phoneNumber));
                        }
                    }
                } catch (Exception e) {
                    // 单个联系人的号码读取失败时跳过该联系人
                } finally {
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close is wrapped separately so that a failure while closing does not escape the
            // method.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userPhoneContacts;
    }
    
    /**
     * 更新设备状态
     * @param currentContactData
     * @param iv_device_state
     * @param tv_device_state
     */

	public static void updateDeviceState(DepartmentsMumber currentContactData, ImageView iv_device_state, TextView tv_device_state) {
    	// If any argument is null, the views are left unchanged.
    	if(currentContactData != null && iv_device_state != null && tv_device_state != null) {
    		// A null or empty state also leaves the views untouched. States are lower-cased before
    		// comparison, so "Offline" and "INCALL" match. Any unrecognised state shows as gray
    		// offline, and every label ends with " /".
    		if (!TextUtils.isEmpty(currentContactData.getState())) {
                if (currentContactData.getState().toLowerCase().equals(OFFLINE)) {
                    iv_device_state.setBackgroundResource(R.drawable.circle_state_gray);
                    tv_device_state.setText(MobileApplication.getContext().getString(R.string.offline) + " /");
                } else if (currentContactData.getState().toLowerCase().equals(ONLINE)) {
                    iv_device_state.setBackgroundResource(R.drawable.circle_state_green);
                    tv_device_state.setText(MobileApplication.getContext().getString(R.string.online) + " /");
                } else if (currentContactData.getState().toLowerCase().equals(INCALL)) {
                    iv_device_state.setBackgroundResource(R.drawable.circle_state_red);
                    tv_device_state.setText(MobileApplication.getContext().getString(R.string.incall) + " /");
                } else {
                    iv_device_state.setBackgroundResource(R.drawable.circle_state_gray);
                    tv_device_state.setText(MobileApplication.getContext().getString(R.string.offline) + " /");
                }
            }
    	}else{
    		return;
    	}
    }
    
    public static String getHardDeviceIds(List<DepartmentsMumber> checkedList){
    	String conferenceNumber = "";
    	
    	if (checkedList != null && checkedList.size() > 0) {
            StringBuffer contactNumber = new StringBuffer();
            
            for (DepartmentsMumber data : checkedList) {
                // Only the HARD, BRUCE and TVBOX client types are included. The number is used, or
                // the phone when the number is empty.
                if (data.getClientType() == DeviceType.HARD.getValue()||data.getClientType() == DeviceType.BRUCE.getValue()||data.getClientType() == DeviceType.TVBOX.getValue()) {
                	contactNumber.append(TextUtils.isEmpty(data.getNumber()) ? data.getPhone() : data.getNumber());
                	contactNumber.append(",");
                }
            }
            
            // Removes the trailing comma. For example, devices "1001" and "1002" give "1001,1002".
            // A null or empty list, or one with no matching members, gives "".
            if(contactNumber.toString().contains(",")){
            	contactNumber.deleteCharAt(contactNumber.lastIndexOf(","));
            }
            
            conferenceNumber = contactNumber.toString();
        }
    	
    	return conferenceNumber;
    }

}
