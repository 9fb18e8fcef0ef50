/*
 * Shows a RecyclerView of ranking rows, one per RankBean, each with a rank image, a name, an
 * average score, and a test time drawn as minutes and seconds. Rows are inflated from item_rank
 * and bound in bindItem, which only sets content and attaches no listeners.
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

import com.alsano.bean.RankBean;
import com.alsano.device.LayoutScaler;
import com.alsano.qisuen.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RankAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RankBean> ranks;
    /**
     * Built once per adapter and reused for every row's time text.
     */
    private SimpleDateFormat timeFormat;

    public RankAdapter(Context context, List<RankBean> ranks) {
        // Formatting a duration in milliseconds with mm:ss in GMT avoids shifting it by the local
        // zone offset. For example, 125 s becomes 125000 ms and shows "02:05". Hours are not part
        // of the pattern, so 3725 s also shows "02:05".
        this.timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.context = context;
        this.ranks = ranks;
    }

    @Override
    public int getItemCount() {
        return ranks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ClassifyHolder) holder, position);
    }

    public void bindItem(ClassifyHolder holder, int position) {
        RankBean rank = ranks.get(position);
        // rank.res is used directly as a drawable resource id.
        holder.ivRank.setImageResource(rank.res);
        holder.tvName.setText(rank.name);
        // String.valueOf is needed here; passing a number to setText would be read as a string
        // resource id.
        holder.tvScore.setText(String.valueOf(rank.avgScore));
        // testTime is multiplied by 1000 because format treats its argument as milliseconds.
        holder.tvTime.setText(timeFormat.format(rank.testTime * 1000));
    }

    public ClassifyHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rank, parent, false);
        return new ClassifyHolder(view);
    }

    class ClassifyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_rank_imageview_rank)
        ImageView ivRank;
        @BindView(R.id.item_rank_textview_name)
        TextView tvName;
        @BindView(R.id.item_rank_textview_score)
        TextView tvScore;
        @BindView(R.id.item_rank_textview_time)
        TextView tvTime;

        ClassifyHolder(View itemView) {
            super(itemView);
            // Fields are bound before the view tree is passed to LayoutScaler.
            ButterKnife.bind(this, itemView);
            new LayoutScaler().scaleViewTree(itemView);
        }
    }
}
