/*
 * Keeps header tokens from ever showing as selected by filtering every setSelected call.
 */
package com.valvirex.android.business.multiCompleteTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The view of one token in ContactsCompletionView. A tap selects a token (its background turns
 * darker) before it can be deleted; a header token never becomes selected.
 */
public class TokenTextView extends TextView {

    private boolean header;

    public TokenTextView(Context context) {
        super(context);
    }

    public TokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Affects only later setSelected calls; a view already selected stays so until setSelected
     * runs again.
     */
    public void setHeader(boolean header) {
        this.header = header;
    }

    @Override
    public void setSelected(boolean selected) {
        // With header true this always passes false, so even setSelected(true) leaves a header
        // deselected.
        super.setSelected(selected && !header);
    }
}
