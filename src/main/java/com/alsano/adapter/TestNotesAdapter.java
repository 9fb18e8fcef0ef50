/*
 * Displays test records in a RecyclerView, one row per DataBean with date, correct count, mistake
 * count, time used and score. Holders are inflated and bound in createHolder, and bindHolder fills
 * them per position. The time column goes through one mm:ss formatter shared by all rows and set
 * up in the constructor.
 */
package com.alsano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsano.bean.TestNotesBean;
import com.alsano.device.LayoutScaler;
import com.alsano.qisuen.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Description:测试记录Adapter
 * Adapter for the test record list: date, right count, wrong count, time used and score.
 */
public class TestNotesAdapter extends RecyclerView.Adapter
{
    private Context context;
    private List<TestNotesBean.DataBean> beans;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    
    public TestNotesAdapter(Context context,List<TestNotesBean.DataBean> beans) {
        this.context = context;
        this.beans = beans;
        // With GMT the millisecond count is formatted as a plain duration from the epoch; in a
        // zone with a non-whole-hour offset, such as UTC+5:30, the minutes would shift by 30.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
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

    public void bindHolder(ClassifyHolder holder, int position) {
        TestNotesBean.DataBean bean = beans.get(position);
        holder.tvDate.setText(bean.time);
        // Converted to text first, because an int passed straight to setText would be looked up as
        // a string resource id instead.
        holder.tvRight.setText(String.valueOf(bean.correctNum));
        holder.tvError.setText(String.valueOf(bean.mistakeNum));
        // usedTime is taken as seconds and scaled to milliseconds: 125 becomes 125000 and prints
        // as 02:05. Hours are not shown, so 3725 seconds also prints as 02:05.
        holder.tvTime.setText(timeFormat.format(bean.usedTime * 1000));
        holder.tvScore.setText(String.valueOf(bean.score));
    }
    
    public ClassifyHolder createHolder(ViewGroup parent, int viewType) {
        return new ClassifyHolder(LayoutInflater.from(context).inflate(R.layout.item_testnotes,parent,false));
    }
    
    class ClassifyHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.item_testnotes_textvie_date)
        TextView tvDate;

        @BindView(R.id.item_testnotes_textvie_right)
        TextView tvRight;
    
        @BindView(R.id.item_testnotes_textvie_error)
        TextView tvError;
    
        @BindView(R.id.item_testnotes_textvie_time)
        TextView tvTime;
    
        @BindView(R.id.item_testnotes_textvie_score)
        TextView tvScore;
        
        ClassifyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            new LayoutScaler().scaleViewTree(itemView);
        }
    }
}
