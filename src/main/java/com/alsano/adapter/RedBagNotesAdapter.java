/*
 * Shows red bag records in a RecyclerView, one row per DataBean. RecyclerView calls
 * onCreateViewHolder, which inflates the row layout into a ClassifyHolder whose views ButterKnife
 * binds and LayoutScaler then processes. onBindViewHolder hands each holder and position to
 * bindHolder, which writes status, signed amount and time from the bean at that position.
 */
package com.alsano.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsano.bean.RedBagNotesBean;
import com.alsano.device.LayoutScaler;
import com.alsano.qisuen.R;

import java.util.List;

/**
 * Description:红包记录Adapter
 * Adapter for the red bag record list. Each row shows a status, a signed amount and the record
 * time.
 */
public class RedBagNotesAdapter extends RecyclerView.Adapter
{
    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list only show up once the adapter is
     * notified.
     */
    private List<RedBagNotesBean.DataBean> beans;
    
    public RedBagNotesAdapter(Context context,List<RedBagNotesBean.DataBean> beans) {
        this.context = context;
        this.beans = beans;
    }
    
    @Override
    public int getItemCount() {
        return beans.size();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ClassifyHolder) holder,position);
    }

    /**
     * Flag 1 shows a yellow status and a minus sign, and flag 2 a white status and a plus sign;
     * for money 5 and flag 1 the amount reads -5元. Any other flag sets neither status nor amount,
     * so a recycled holder keeps the text and colour of its previous row.
     */
    public void bindHolder(ClassifyHolder holder, int position) {
        RedBagNotesBean.DataBean bean = beans.get(position);
        if (bean.flag == 1){
            holder.tvStatus.setTextColor(Color.parseColor("#FADA49"));
            holder.tvStatus.setText("领红包");
            holder.tvMoney.setText("-"+bean.money+"元");
        }else if (bean.flag == 2){
            holder.tvStatus.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tvStatus.setText("存红包");
            holder.tvMoney.setText("+"+bean.money+"元");
        }
        holder.tvDate.setText(bean.time);
    }
    
    public ClassifyHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // rows itself.
        return new ClassifyHolder(LayoutInflater.from(context).inflate(R.layout.item_redbagnotes,parent,false));
    }
    
    class ClassifyHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.item_redbagnotes_status)
        TextView tvStatus;
    
        @BindView(R.id.item_redbagnotes_money)
        TextView tvMoney;
        
        @BindView(R.id.item_redbagnotes_date)
        TextView tvDate;
        
        ClassifyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            new LayoutScaler().scaleViewTree(itemView);
        }
    }
}
