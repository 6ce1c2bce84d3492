/*
 * Callbacks a contact screen implements to show enterprise data, update its member list and learn
 * the outcome of saving contacts.
 */
package com.valvirex.android.business.contact;

import com.valvirex.android.data.DepartmentsMumber;

import java.util.List;

public interface ContactInterface {
	public void showEntName(String name);

	public void updateListData(List<DepartmentsMumber> newList);

	public void refreshListView();

	public void deleteEnterprise();

	public void addEnterprise();
	
	void insertContactDataToDb();
	
   void insertContactDataToDbFailed();
}
