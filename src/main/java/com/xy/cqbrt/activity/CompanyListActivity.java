/*
 * Lists gas companies for a city and lets the user pick one, which opens DevsBindActivity with
 * that company's id. The city starts from Globals.currentLoc, or a placeholder title, and is
 * turned into a city id by CityDao. getCompanyList then loads the companies into dataList, the
 * full copy, and companyList, the shown copy the adapter holds by reference. Each change in the
 * search box rebuilds companyList from dataList by substring or pinyin-prefix match and sorts it.
 * The title's right button opens AddressActivity, and a different city returned from there reloads
 * the list.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.db.CityDao;
import com.xy.cqbrt.model.CompanyInfo;
import com.xy.cqbrt.model.GetCompanyListRequestBody;
import com.xy.cqbrt.model.GetCompanyListResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.CompanyComparator;
import com.xy.cqbrt.utils.PinYinKit;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;

public class CompanyListActivity extends BasicActivity{

    private TitleBar mTitleBar;
    /**
     * Shared by reference with the adapter and indexed by the item-click handler, so it is only
     * cleared and refilled in place, never reassigned.
     */
    private ArrayList<CompanyInfo> companyList = new ArrayList<CompanyInfo>();
    /**
     * Unfiltered server result; every filter pass reads from it, and it changes only when a new
     * list loads.
     */
    private ArrayList<CompanyInfo> dataList = new ArrayList<CompanyInfo>();
    private ListView mListView;
    private CompanyAdapter mAdapter;
    private EditText et_search;

    /**
     * Applied only in filterData, so a freshly loaded list keeps server order until the search
     * text changes.
     */
    public CompanyComparator comparator = new CompanyComparator();
    /**
     * Request code matched in onActivityResult for the city picked in AddressActivity.
     */
    private final int GET_CURRENT_CITY = 3001;
    private String myCity="";
    private String cityID = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_company);
        mTitleBar = (TitleBar) findViewById(R.id.titlebar_gas_company);
        mTitleBar.setTitle("机构选择");
        // With no stored location the placeholder title text is what gets looked up in CityDao
        // below; a list loads only if that lookup returns a non-empty id.
        if(!TextUtils.isEmpty(Globals.currentLoc)){
            myCity = Globals.currentLoc; 
        }else{
            myCity = "选择城市";
        }
        mTitleBar.setRightText(myCity);
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightIconClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyListActivity.this,AddressActivity.class);
                intent.putExtra("from", "gas_company");
                // The chosen city comes back through onActivityResult under GET_CURRENT_CITY.
                startActivityForResult(intent, GET_CURRENT_CITY);
            }
        });
        et_search = (EditText) findViewById(R.id.et_search_gas_company);
        et_search.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Runs on every keystroke; a pinyin conversion failure is only printed.
                    filterData(s.toString());
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        mListView = (ListView) findViewById(R.id.listview_gas_company_list);
        mAdapter = new CompanyAdapter(CompanyListActivity.this, companyList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes the filtered list currently shown, so the id belongs to the
                // row actually tapped.
                CompanyInfo info = companyList.get(position);
                Intent jumpIntent = new Intent(CompanyListActivity.this,
                        DevsBindActivity.class);
                jumpIntent.putExtra("companyID", info.id);
                startActivity(jumpIntent);
                // Finishing means Back from the binding screen does not return to this list.
                finish();
            }
        });
        //根据当前城市id搜索公司
        if(!TextUtils.isEmpty(myCity)){
            // Lookup is by city name; an empty id means no request is made and the list stays
            // empty.
            cityID = CityDao.getCityID(this, myCity);
            if(!TextUtils.isEmpty(cityID)){
                getCompanyList(cityID);
            }
                
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_CURRENT_CITY:
            {
                // Only a RESULT_CITY result is handled; any other result code leaves the city and
                // list unchanged.
                if (resultCode == AddressActivity.RESULT_CITY) {
                    if (data == null) {
                        return;
                    }
                    // The result's cityID is stored first, and it is kept only when the returned
                    // name is empty.
                    String loc = data.getExtras().getString("location");
                    cityID = data.getExtras().getString("cityID");
                    // Picking the city already shown does not reload, so the current list and
                    // search filter stay as they are.
                    if(!TextUtils.isEmpty(myCity) && !TextUtils.isEmpty(loc) && myCity.equals(loc)){
                        break;
                    }
                    myCity = loc;
                    if(!TextUtils.isEmpty(loc)){
                        mTitleBar.setRightText(loc);
                        // For a non-empty name the id is looked up again from the name and
                        // replaces the one in the result.
                        cityID = CityDao.getCityID(this, loc);
                    }
                    if(!TextUtils.isEmpty(cityID)){
                        getCompanyList(cityID);
                    }
                }
            }
                break;
            default:
                break;
        }
    }
    /**
     * 获取燃气公司列表
     */
    private void getCompanyList(String code){
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        GetCompanyListRequestBody requestBody = new GetCompanyListRequestBody();
        requestBody.cityCode = code;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            
            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                if(response != null){
                    // Both lists are cleared before resCode is checked, so a failure code leaves
                    // an empty list on screen.
                    companyList.clear();
                    dataList.clear();
                    Gson gson = new Gson();
                    // Unlike the gas-to-money screen, the response is cast directly, and its body
                    // is parsed by Gson from the body's String.valueOf text.
                    ResponseObject responseObject = (ResponseObject) response;
                    GetCompanyListResponseBody responseBody = gson.fromJson(String.valueOf(responseObject.body), GetCompanyListResponseBody.class);
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {
                        if(responseBody.companyList != null && responseBody.companyList.size()>0){
                            dataList.addAll(responseBody.companyList);
                            // Refilled unfiltered: any text already in the search box is applied
                            // again only on its next change.
                            companyList.addAll(dataList);
                        }else{
                            ToastUtil.showToast(CompanyListActivity.this, "暂无数据,请重试");
                        }
                        // Also runs when the list came back empty, so rows from the previous city
                        // disappear.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        ToastUtil.showToast(CompanyListActivity.this, "获取失败,请重试");
                    }
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(CompanyListActivity.this, "获取燃气公司失败,请重试");
            }
        };
        WebServiceIf.getCompanyList(this, requestBody, callback);
    }
    
    /**
     * 根据输入框中的字符去匹配
     * 
     * @param filterStr
     * @throws BadHanyuPinyinOutputFormatCombination
     */
    private void filterData(String filterStr)
            throws BadHanyuPinyinOutputFormatCombination {
        // Rebuilds the shown list from dataList on each call; empty text restores every company,
        // sorted.
        companyList.clear();
        if (TextUtils.isEmpty(filterStr)) {
            companyList.addAll(dataList);
        } else {
            companyList.clear();
            // Matches a name that contains the text, or whose pinyin from PinYinKit starts with
            // the text as typed or upper-cased; typing "cq" matches a pinyin starting with "cq" or
            // "CQ".
            for (CompanyInfo info : dataList) {
                String name = info.companyName;
                if (name.indexOf(filterStr) != -1
                        || PinYinKit.getPingYin(name).startsWith(
                                filterStr)
                        || PinYinKit.getPingYin(name).startsWith(
                                filterStr.toUpperCase())) {
                    companyList.add(info);
                }
            }
        }
        // Sorting happens on every pass, including the empty-text pass that restores the full
        // list.
        Collections.sort(companyList, comparator);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Reads whatever list it was given, here the activity's companyList, so refilling that list
     * and calling notifyDataSetChanged is enough to refresh rows.
     */
    class CompanyAdapter extends BaseAdapter{
        private ArrayList<CompanyInfo> mList;
        private Context mContext;
        public CompanyAdapter(Context context,ArrayList<CompanyInfo> list){
            mContext=context;
            mList=list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids change whenever filtering reorders the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompanyInfo info = mList.get(position);
            ViewHolder holder = null;
            // Rows are recycled: a layout is inflated only when no old view is offered, and its
            // holder is stored in the tag for reuse.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_only_textview, null);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_company_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_content.setText(info.companyName);
            return convertView;
        }
        
    }
    /**
     * Caches the row's TextView so findViewById runs only once per inflated row.
     */
    static class ViewHolder{
        TextView tv_content;
    }

}
