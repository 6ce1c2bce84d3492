/*
 * Builds one message from a fixed string plus, when asked, a formatted line from three intent
 * strings. OK then either goes to the main screen or closes this screen.
 */
package com.valvirex.android.enterprise;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;

/**
 * Tells the user the scanned device now belongs to the enterprise. When the binding came with a
 * cloud meeting room ("flag_intent_isShowDialog"), it shows that room's number, the devices it
 * takes and until when. In the guide ("flag_intent_guide_from") OK goes on to the main screen.
 */
public class AddNC20EnterpriseActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nc20_enterprise);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.dialog_add_terminal_title);
        TextView text = findViewById(R.id.add_nc20_text);
        String message = getString(R.string.add_nc20_enterprise_added);
        // The three extras are read as strings; a missing one reaches the format as null.
        if (getIntent().getBooleanExtra("flag_intent_isShowDialog", false)) {
            message += "\n" + getString(R.string.add_nc20_enterprise_resource,
                    getIntent().getStringExtra("flag_intent_cloudNumber"),
                    getIntent().getStringExtra("flag_intent_count"),
                    getIntent().getStringExtra("flag_intent_limitTime"));
        }
        text.setText(message);
        // Compared with a constant first, so a missing extra simply means not in the guide; the
        // result is captured once for the click handler.
        boolean inGuide = "flag_intent_guide".equals(getIntent().getStringExtra("flag_intent_guide_from"));
        findViewById(R.id.add_nc20_done).setOnClickListener(v -> {
            if (inGuide) {
                goMainActivity();
            } else {
                finish();
            }
        });
    }
}
