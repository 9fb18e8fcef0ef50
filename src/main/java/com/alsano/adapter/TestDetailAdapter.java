/*
 * Lists test detail results in a RecyclerView. onCreateViewHolder inflates one row layout into a
 * ClassifyHolder, binding its views with ButterKnife and passing the row to LayoutScaler.
 * onBindViewHolder casts the holder and lets bindHolder copy the word, the meaning or answer text
 * and a result icon from the bean at that position.
 */
package com.alsano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsano.bean.TestDetailBean;
import com.alsano.device.LayoutScaler;
import com.alsano.qisuen.R;

import java.util.List;

/**
 * Description:测试详情Adapter
 * Adapter for the test detail list. Each row shows a word, its meaning or answer, and a right
 * or wrong icon.
 */
public class TestDetailAdapter extends RecyclerView.Adapter
{
    private Context context;
    private List<TestDetailBean.DataBean> beans;
    
    public TestDetailAdapter(Context context,List<TestDetailBean.DataBean> beans) {
        this.context = context;
        this.beans = beans;
    }
    
    @Override
    public int getItemCount() {
        // Reads the constructor's list directly, so size changes made by the caller only appear
        // after the adapter is notified.
        return beans.size();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ClassifyHolder) holder,position);
    }

    /**
     * Type 2 shows the bean's answer and type 1 its translation; for any other type tvMean is left
     * untouched and keeps a recycled row's text. Status 1 picks the right icon, and every other
     * status, including 0, picks the error icon.
     */
    public void bindHolder(ClassifyHolder holder, int position) {
        TestDetailBean.DataBean bean = beans.get(position);
        holder.tvWord.setText(bean.content);
        if (bean.type == 2)
        {
            holder.tvMean.setText(bean.answer);
        }else if(bean.type == 1)
        {
            holder.tvMean.setText(bean.translate);
        }
        holder.ivResult.setImageResource(bean.status == 1 ? R.drawable.ic_test_right : R.drawable.ic_test_error);
    }
    
    public ClassifyHolder createHolder(ViewGroup parent, int viewType) {
        return new ClassifyHolder(LayoutInflater.from(context).inflate(R.layout.item_testdetail,parent,false));
    }
    
    class ClassifyHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.item_testdetail_textview_word)
        TextView tvWord;

        @BindView(R.id.item_testdetail_textview_mean)
        TextView tvMean;
    
        @BindView(R.id.item_testdetail_imageview_result)
        ImageView ivResult;
        
        ClassifyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            new LayoutScaler().scaleViewTree(itemView);
        }
    }
}
