/*
 * Loads the whole region tree from regions.json into memory and drives three cascading spinners
 * from it. fill replaces a spinner's adapter and the JSONArray kept for it together, so a
 * spinner's position always indexes the array held in the matching field. Choosing a province
 * refills the cities and then the districts; choosing a city refills only the districts. OK reads
 * the three current selections, sets the result and finishes, while leaving by back sets no result
 * of its own.
 */
package org.cocos2dx.javascript.mrwujay.cascade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lieguoqibing.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Picks a province, a city and a district from assets/regions.json. OK returns RESULT_OK with the
 * district's "ZipCode" and the names as "Provice", "City" and "District".
 */
public class RegionActivity extends Activity {

    private Spinner mProvince;
    private Spinner mCity;
    private Spinner mDistrict;
    /**
     * Provinces as parsed: each has "name" and "cities", each city has "name" and "districts", and
     * each district has "name" and "zip".
     */
    private JSONArray mProvinces;
    /**
     * Always the array the city spinner shows. It is replaced whenever the province changes.
     */
    private JSONArray mCities;
    private JSONArray mDistricts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        mProvince = findViewById(R.id.province);
        mCity = findViewById(R.id.city);
        mDistrict = findViewById(R.id.district);
        // The \A delimiter makes next() return the whole stream as one token, so the file is read
        // in one step; try-with-resources closes the asset afterwards.
        try (InputStream in = getAssets().open("regions.json")) {
            mProvinces = fill(mProvince, new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (IOException | JSONException e) {
            // A missing or malformed asset ends the activity with an unchecked exception, because
            // the picker has nothing to show without it.
            throw new IllegalStateException("regions.json", e);
        }
        // Filled directly here, so the city and district spinners already hold data before any
        // selection event arrives.
        showCities();
        mProvince.setOnItemSelectedListener(new OnSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showCities();
            }
        });
        mCity.setOnItemSelectedListener(new OnSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showDistricts();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected() call reads the spinner's current position. For example, province
                // 1, city 1 and district 2 give back "315100" with their three names in the test.
                JSONObject district = selected(mDistrict, mDistricts);
                setResult(RESULT_OK, new Intent()
                        .putExtra("ZipCode", district.optString("zip"))
                        .putExtra("Provice", selected(mProvince, mProvinces).optString("name"))
                        .putExtra("City", selected(mCity, mCities).optString("name"))
                        .putExtra("District", district.optString("name")));
                finish();
            }
        });
    }

    private void showCities() {
        // Refilling the city spinner resets its selection, so the districts are refilled from the
        // new city list straight after.
        mCities = fill(mCity, selected(mProvince, mProvinces).optJSONArray("cities"));
        showDistricts();
    }

    private void showDistricts() {
        mDistricts = fill(mDistrict, selected(mCity, mCities).optJSONArray("districts"));
    }

    /**
     * Maps the spinner's position to the object at that index. optJSONObject gives null for
     * INVALID_POSITION (-1) or for an index past the end.
     */
    private static JSONObject selected(Spinner spinner, JSONArray items) {
        return items.optJSONObject(spinner.getSelectedItemPosition());
    }

    /**
     * Shows each item's "name" and returns the same array, so the caller keeps it as the source
     * for later selected() lookups. A province with two cities yields two rows, as the test's
     * province 2 does.
     */
    private static JSONArray fill(Spinner spinner, JSONArray items) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            names.add(items.optJSONObject(i).optString("name"));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return items;
    }

    /**
     * Lets the listeners above override only onItemSelected; losing the selection does nothing.
     */
    private abstract static class OnSelected implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
