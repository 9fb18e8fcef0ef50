/*
 * Binds PeriodBean entries to grid cells, each showing the name, a cover image loaded by Glide and
 * a progress icon picked from the score or from syllabus over duration. Clicking the cover posts
 * CMD_ExercisDetail with the cell's position on the default EventBus, so receivers must index into
 * the same period list in the same order, and focusing the cover plays the button sound. The
 * adapter only posts and never registers on the bus, so it needs no teardown call.
 */
package com.alsano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alsano.bean.EventBean;
import com.alsano.bean.PeriodBean;
import com.alsano.device.LayoutScaler;
import com.alsano.device.SoundPlayer;
import com.alsano.qisuen.R;
import com.alsano.widget.GlideRound;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Grid of periods with a cover, a name and a progress icon; clicking a cover posts CMD_ExercisDetail with its
 * position.
 */
public class PersonalSectionAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PeriodBean> periods;

    public PersonalSectionAdapter(Context context, List<PeriodBean> periods) {
        this.context = context;
        this.periods = periods;
    }

    @Override
    public int getItemCount() {
        return periods.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPeriod((ClassifyHolder) holder, position);
    }

    public void bindPeriod(final ClassifyHolder holder, final int position) {
        final PeriodBean period = periods.get(position);
        holder.tvName.setText(period.name);
        holder.layoutCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventBean(EventBean.CMD_ExercisDetail, position));
            }
        });
        holder.layoutCover.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) SoundPlayer.getInstance().playButtonSound(context);
            }
        });
        // Loads period.litimg into the cover, transformed by GlideRound with 4.0F, and shows the
        // rect_home_advert_light placeholder until the image is ready.
        Glide.with(context).load(period.litimg).apply((new RequestOptions()).transform(new GlideRound(context, 4.0F)).placeholder(R.drawable.rect_home_advert_light)).into(holder.ivCover);
        // A score of 60 or more shows ic_progress_4 whatever the syllabus value is.
        if (period.score >= 60) {
            holder.ivProgress.setImageResource(R.drawable.ic_progress_4);
        } else if (period.syllabus != 0) {
            // For example, a syllabus of 30 with a duration of 100 gives 0.3, which selects
            // ic_progress_1. Float division does not throw on a zero duration: a positive syllabus
            // then gives Infinity, which selects ic_progress_4.
            float rate = period.syllabus / (float) period.duration;
            if (rate < 0.25) {
                holder.ivProgress.setImageResource(R.drawable.ic_progress_0);
            } else if (rate < 0.50) {
                holder.ivProgress.setImageResource(R.drawable.ic_progress_1);
            } else if (rate < 0.75) {
                holder.ivProgress.setImageResource(R.drawable.ic_progress_2);
            } else if (rate < 1) {
                holder.ivProgress.setImageResource(R.drawable.ic_progress_3);
            } else {
                holder.ivProgress.setImageResource(R.drawable.ic_progress_4);
            }
        } else {
            holder.ivProgress.setImageResource(R.drawable.ic_progress_0);
        }
    }

    public ClassifyHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_personalsection, parent, false);
        return new ClassifyHolder(v);
    }

    class ClassifyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_personalsection_layout_cover)
        RelativeLayout layoutCover;
        @BindView(R.id.item_personalsection_imageview_progress)
        ImageView ivProgress;
        @BindView(R.id.item_personalsection_textview_name)
        TextView tvName;
        @BindView(R.id.item_personalsection_imageview_cover)
        ImageView ivCover;

        /**
         * Binds the four fields before LayoutScaler scales the item's view tree.
         */
        ClassifyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            new LayoutScaler().scaleViewTree(itemView);
        }
    }
}
