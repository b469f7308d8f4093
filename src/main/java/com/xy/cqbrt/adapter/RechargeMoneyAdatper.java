/*
 * Feeds a RecyclerView of selectable recharge amounts, each card showing a money value and a gas
 * value. The card background depends on each model's isChangeColor flag, which the adapter reads
 * but never sets. Taps are reported through the ItemClick callback given to the constructor.
 */
package com.xy.cqbrt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.RechargeMoneyModel;

import java.util.List;

public class RechargeMoneyAdatper extends RecyclerView.Adapter<RechargeMoneyAdatper.ViewHolder>{
    private Context mContext;
    private List<RechargeMoneyModel> mList;
    private ItemClick itemListener;

    /**
     * Receives the tapped view and the adapter position that holder was last bound with.
     */
    public interface ItemClick{
        void click(View view,int position);
    }
    public RechargeMoneyAdatper(Context context, List<RechargeMoneyModel> list,ItemClick itemClick) {
        this.mContext = context;
        this.mList = list;
        this.itemListener=itemClick;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the layout's own parameters
        // and leaves attaching to the RecyclerView.
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_rv_recharge_money,parent,false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        RechargeMoneyModel model = mList.get(position);
        // A null money or gas value leaves that text as it was.
        if(model.getMoney()!=null){
            holder.tv_money.setText(""+model.getMoney());
        }

        if(model.getGas()!=null){
            holder.tv_gas.setText(""+model.getGas());
        }
        // True selects the item_bg_money_unnature background and false the item_bg_money_nature
        // one.
        if (model.isChangeColor()){
            holder.rl_bg.setBackground(mContext.getResources().getDrawable(R.drawable.item_bg_money_unnature));
        }else {
            //未改变颜色
            holder.rl_bg.setBackground(mContext.getResources().getDrawable(R.drawable.item_bg_money_nature));
        }

        // The listener is replaced on every bind, so it always reports the position from the
        // latest bind of this holder.
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.click(v,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the card's views once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_money;
        private RelativeLayout ll_root;
        private TextView tv_gas;
        private RelativeLayout rl_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            ll_root = (RelativeLayout)itemView.findViewById(R.id.ll_root);
            tv_gas = (TextView)itemView.findViewById(R.id.tv_gas);
            rl_bg = (RelativeLayout)itemView.findViewById(R.id.rl_bg);
        }
    }
}
