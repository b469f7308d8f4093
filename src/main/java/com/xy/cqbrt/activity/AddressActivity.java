/*
 * Lists the cities from the cached city object and returns the one picked to the caller. Names are
 * copied into a string list for the adapter, and list positions index the same cities list.
 */
package com.xy.cqbrt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.db.CityDao;
import com.xy.cqbrt.model.CityCacheObject;
import com.xy.cqbrt.model.CityInfo;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;

/**
 * 选择城市：列出缓存的城市列表，点选后以结果码2005返回 location（城市名）和 cityID
 */
public class AddressActivity extends BasicActivity {

    /**
     * Result code that the caller checks instead of RESULT_OK.
     */
    static final int RESULT_CITY = 2005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_pick);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_address_pick);
        titleBar.setTitle("选择城市");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving here skips setResult, so the caller gets RESULT_CANCELED.
                finish();
            }
        });

        CityCacheObject cityCache = CityDao.getCityObject(this);
        // No cache gives an empty list, and the empty view is shown.
        final ArrayList<CityInfo> cities = cityCache == null ? new ArrayList<CityInfo>() : cityCache.getCityList();
        ArrayList<String> names = new ArrayList<String>();
        for (CityInfo city : cities) {
            names.add(city.name);
        }
        ListView listView = (ListView) findViewById(R.id.lv_address_pick);
        listView.setEmptyView(findViewById(R.id.tv_address_pick_empty));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because names was built from cities in the same order.
                CityInfo city = cities.get(position);
                Intent data = new Intent();
                data.putExtra("location", city.name);
                // The id is returned as a string, so the caller must read it with getStringExtra.
                data.putExtra("cityID", String.valueOf(city.id));
                setResult(RESULT_CITY, data);
                finish();
            }
        });
    }
}
