/*
 * A token entry field in which each token is a Contact. Header contacts use a header layout and
 * cannot be removed. Other contacts appear as valid or invalid chips. Free text becomes a Contact
 * that is valid when it is all digits or matches an email pattern.
 */
package com.valvirex.android.business.multiCompleteTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsCompletionView extends TokenCompleteTextView<Contact> {
	public ContactsCompletionView(Context context) {
		super(context);
	}

	public ContactsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View getViewForObject(Contact contact) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TokenTextView token = null;
		if (contact.isHeader()) {
			// The layout is inflated against the parent for its layout parameters but is not
			// attached to it.
			token = (TokenTextView) inflater.inflate(R.layout.contact_token_header, (ViewGroup) getParent(), false);
			token.setHeader(true);
		} else {
			// The name is shown when present, otherwise the number.
			token = (TokenTextView) inflater.inflate(contact.isValid() ? R.layout.contact_token : R.layout.contact_token_invalid, (ViewGroup) getParent(), false);
			if (contact.getName()!=null){
				token.setText(contact.getName());
			}else{
				token.setText(contact.getNumber());
			}
		}
		return token;
	}

	@Override
	public boolean isTokenRemovable(Contact token) {
		return !token.isHeader();
	}

	@Override
	protected Contact defaultObject(String completionText) {
		// The text is trimmed before both checks. For example, " 12345 " becomes valid "12345" and
		// "abc" is invalid. "[0-9]*" also matches the empty string, so blank input yields a valid
		// Contact.
		return new Contact(completionText.trim(), isNumeric(completionText.trim())||checkEmail(completionText.trim()));
	}

	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	private boolean checkEmail(String email) {
		String regex = "^[a-zA-Z0-9_-][+.a-zA-Z0-9_-]*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(email);
		return m.matches();
	}
}
