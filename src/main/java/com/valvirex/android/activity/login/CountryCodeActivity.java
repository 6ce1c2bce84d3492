/*
 * Shows a country list built from the CountryCodes resource, where each entry is "code,name", and
 * returns the tapped country's name to the caller as a result. The static helpers derive a default
 * dialing code from the SIM's country ISO by looking it up in the StandCountryCodes resource,
 * whose entries are "code,ISO". They fall back to the default_area_code_china string when the ISO
 * is unknown. The helpers then look that code up in CountryCodes.
 */
package com.valvirex.android.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.CountryCodeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryCodeActivity extends BaseMobileActivity {

    private CountryCodeAdapter countryCodeAdapter;
    private List<Map<String, Object>> countryCodes;

    public static final String EXTRA_COUNTRY_CODE = "country_code_param_key";

    private static String getSimDialingCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String dialingCode = null;
        // The ISO is upper-cased before matching, e.g. "cn" becomes "CN", and compared against the
        // trimmed second field of each entry; the first match wins.
        if (manager.getSimCountryIso() != null) {
            String countryISOCode = manager.getSimCountryIso().toUpperCase();
            String[] standardCountryCodes = context.getResources().getStringArray(
                    R.array.StandCountryCodes);

            for (int i = 0; i < standardCountryCodes.length; i++) {
                String[] standardCountryCodeValues = standardCountryCodes[i].split(",");
                if (standardCountryCodeValues[1].trim().equals(
                        countryISOCode.trim())) {
                    dialingCode = standardCountryCodeValues[0];
                    break;
                }
            }

        }

        // Also applies when the SIM reports an ISO that has no entry in StandCountryCodes.
        if (dialingCode == null) {
            dialingCode = context.getResources().getString(R.string.default_area_code_china);
        }
        return dialingCode;
    }

    /**
     * Returns null when the SIM-derived code has no entry in CountryCodes. The name is returned
     * without trimming.
     */
    public static String getCountryName(Context context) {
        String dialingCode = getSimDialingCode(context);
        String country_name = null;
        String countryCodes[] = context.getResources().getStringArray(R.array.CountryCodes);

        for (int i = 0; i < countryCodes.length; i++) {
            String[] countryCodeValues = countryCodes[i].split(",");
            if (countryCodeValues[0].trim().equals(dialingCode)) {
                country_name = countryCodeValues[1];
                break;
            }
        }
        return country_name;
    }

    /**
     * The result equals the SIM-derived dialing code, but only when that code appears in
     * CountryCodes; otherwise it is null. Callers use the null to apply their own default.
     */
    public static String getCountryCode(Context context) {
        String dialingCode = getSimDialingCode(context);
        String country_code = null;
        String countryCodes[] = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] countryCodeValues = countryCodes[i].split(",");
            if (countryCodeValues[0].trim().equals(dialingCode)) {
                country_code = countryCodeValues[0];
                break;
            }
        }
        return country_code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_code_list);
        Toolbar toolbar = findViewById(R.id.toolbar_blue_back);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            enableHomeButton(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        countryCodes = buildCountryList();
        countryCodeAdapter = new CountryCodeAdapter(this, countryCodes);
        ListView listView = findViewById(R.id.country_code_list);
        listView.setAdapter(countryCodeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result intent only carries the extra back to the caller through setResult;
                // the class it names is not started. The extra holds the country name, not its
                // code.
                if (position >= 0) {
                    Intent intent = new Intent(CountryCodeActivity.this, RegisterActivity.class);
                    intent.putExtra(EXTRA_COUNTRY_CODE, (String) (countryCodes.get(position).get("country")));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    /**
     * Each map holds "country" for the name and "code" for the dialing code, in resource order, so
     * list positions line up with the adapter rows. An entry without a comma would throw
     * ArrayIndexOutOfBoundsException.
     */
    private List<Map<String, Object>> buildCountryList() {

        List<Map<String, Object>> mCountries = new ArrayList<Map<String, Object>>();

        String[] countryCodes = getResources().getStringArray(R.array.CountryCodes);

        for (int i = 0; i < countryCodes.length; i++) {
            Map<String, Object> dataItem = new HashMap<String, Object>();
            String[] countryCodeValues = countryCodes[i].split(",");
            dataItem.put("country", countryCodeValues[1]);
            dataItem.put("code", countryCodeValues[0]);
            mCountries.add(dataItem);
        }
        return mCountries;
    }

}
