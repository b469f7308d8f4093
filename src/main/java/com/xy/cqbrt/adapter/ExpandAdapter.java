/*
 * Backs an expandable list whose groups are bill totals and whose rows are single meter bills. A
 * group row shows a contract total and a gas total, and a child row shows a date, a gas amount and
 * a contract amount. Every stored amount is divided by 100 before it is shown. Both view methods
 * reuse the row the list passes in and keep the looked-up TextViews in a holder stored as the
 * view's tag, so findViewById runs only when a row is first inflated. Every group reports the same
 * child list, so expanding any group shows the same rows.
 */
package com.xy.cqbrt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.MachineMeterBillInfo;
import com.xy.cqbrt.model.TotalBillModel;
import com.xy.cqbrt.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class ExpandAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<TotalBillModel> parentList;
    /**
     * Shared by all groups: child positions index straight into this list, whatever the group
     * position is.
     */
    private List<MachineMeterBillInfo> childList;

    public ExpandAdapter(Context mContext,List<TotalBillModel> parentList,List<MachineMeterBillInfo> childList) {
        this.mContext=mContext;
        this.parentList=parentList;
        this.childList=childList;
    }
    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group position is ignored, so each group has exactly childList.size() children.
        return childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they only stay stable while the lists keep their order.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        ParentHolder parentHolder;
        if (convertView != null){
            //ListView缓存中有数据
            view=convertView;
            // The tag is the holder attached when this view was first inflated in the branch
            // below.
            parentHolder=(ParentHolder) view.getTag();
        }else {
            //缓存中没有数据
            view=View.inflate(mContext,R.layout.expand_parent_layout,null);
            parentHolder=new ParentHolder();
            parentHolder.tvContractMoney=(TextView)view.findViewById(R.id.tv_contract_money);
            parentHolder.tvGasMoney=(TextView)view.findViewById(R.id.tv_gas_money);
            view.setTag(parentHolder);
        }
        //2、设置数据
        TotalBillModel model=parentList.get(groupPosition);
        // Each total is written only when it is non-null, and a null total leaves the TextView's
        // current text unchanged.
        if (model.getContractTotalMoney()!=null){
            Integer contractTotalMoney=model.getContractTotalMoney();
            // Going through a string turns the stored Integer into a double, so the division keeps
            // its fraction: 1250 is shown as "12.5" and 100 as "1.0".
            Double doubleMoney=Double.parseDouble(String.valueOf(contractTotalMoney));
            parentHolder.tvContractMoney.setText(""+doubleMoney/100);
        }
        if (model.getGasToalMoney()!=null){
            Integer gasTotalMoney=model.getGasToalMoney();
            Double doublegasTotalMoney=Double.parseDouble(String.valueOf(gasTotalMoney));
            parentHolder.tvGasMoney.setText(""+doublegasTotalMoney/100);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ChildHolder childHolder;
        if (convertView != null){
            //ListView缓存中有数据
            view=convertView;
            // Child rows use their own holder type, set in the branch below, separate from the
            // group holder.
            childHolder=(ChildHolder)view.getTag();
        }else {
            //缓存中没有数据
            view=View.inflate(mContext, R.layout.item_machimeter_bill,null);
            childHolder=new ChildHolder();
            childHolder.tvGasMoney=(TextView)view.findViewById(R.id.tv_gas_money);
            childHolder.tvContractMoney=(TextView)view.findViewById(R.id.tv_contract_money);
            childHolder.time=(TextView)view.findViewById(R.id.tv_time);
            view.setTag(childHolder);
        }
        //2、设置数据
        MachineMeterBillInfo model=childList.get(childPosition);
        // A missing insert time clears the date, so a reused row does not show the previous bill's
        // date.
        if(model.insertTime!=null && !TextUtils.isEmpty(String.valueOf(model.insertTime))){
            String time= DateUtil.formatTime(new Date(model.insertTime),"yyyy-MM-dd");
            childHolder.time.setText(time);
        }else {
            childHolder.time.setText("");
        }
        // A null gas amount blanks the field instead of showing zero, while the contract column
        // below falls back to "0.0".
        if (model.money!=null){
            double money=Double.parseDouble(String.valueOf(model.money));
            childHolder.tvGasMoney.setText(String.valueOf(money/100));
        }else {
            childHolder.tvGasMoney.setText("");
        }
        // The contract column prefers penaltyMoney, falls back to breachOfContract, and shows
        // "0.0" when both are null; for example penaltyMoney 500 shows "5.0" whatever
        // breachOfContract holds.
        if (model.penaltyMoney!=null){
            Double moneyDouble=Double.parseDouble(String.valueOf(model.penaltyMoney));
            childHolder.tvContractMoney.setText(""+moneyDouble/100);
        }else if (model.breachOfContract!=null){
            Double moneyDouble=Double.parseDouble(String.valueOf(model.breachOfContract));
            childHolder.tvContractMoney.setText(""+moneyDouble/100);
        }else {
            childHolder.tvContractMoney.setText("0.0");
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Caches the two total views of a group row so that rebinding skips the lookups.
     */
    class ParentHolder{
        TextView tvContractMoney;
        TextView tvGasMoney;
    }
    /**
     * Caches the three views of a bill row, inflated from the same item layout as the flat bill
     * list.
     */
    class ChildHolder{
        TextView tvContractMoney;
        TextView tvGasMoney;
        TextView time;
    }
}
