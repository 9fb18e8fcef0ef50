/*
 * Lists cover themes, each row showing the theme's cover picture and name. Rows are inflated from
 * item_cover, bound and scaled in ClassifyHolder, then filled in bindItem. Clicking a row saves
 * its cover as the welcome cover in LocalStore and posts a CMD_Welcome_Cover event carrying the
 * theme id and the row position.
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

import com.alsano.bean.EventBean;
import com.alsano.bean.ListThemesBean;
import com.alsano.data.LocalStore;
import com.alsano.device.LayoutScaler;
import com.alsano.qisuen.R;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Grid of the cover themes on the welcome page. A click keeps the theme's cover as the welcome
 * cover ("0" for the built-in one) and posts CMD_Welcome_Cover with the theme id and the position.
 */
public class CoverAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference, not copied. Changes to the caller's list show once the caller notifies
     * the adapter.
     */
    private List<ListThemesBean.DataBean> themes;

    public CoverAdapter(Context context, List<ListThemesBean.DataBean> themes) {
        this.context = context;
        this.themes = themes;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast holds.
        bindItem((ClassifyHolder) holder, position);
    }

    public void bindItem(ClassifyHolder holder, final int position) {
        final ListThemesBean.DataBean theme = themes.get(position);
        // A null or empty cover falls back to the bundled cover_00 picture.
        if (theme.cover == null || theme.cover.length() == 0)
            holder.ivCover.setImageResource(R.drawable.cover_00);
        else
            Glide.with(context).load(theme.cover).into(holder.ivCover);
        holder.tvName.setText(theme.name);
        // A new listener is set on each bind, replacing the one from the row's previous theme, so
        // a recycled row reports its current theme.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same empty-cover rule as the picture. A theme with a null or ""
                // cover is stored as "0", and any other cover is stored as its URL.
                String cover = theme.cover == null || theme.cover.length() == 0 ? "0" : theme.cover;
                // LocalStore keeps the value as JSON text under "Local_WelcomeCover1".
                LocalStore.getInstance(context).write("Local_WelcomeCover1", cover);
                // position is the row position at bind time.
                EventBus.getDefault().post(new EventBean(EventBean.CMD_Welcome_Cover, theme.id, position));
            }
        });
    }

    public ClassifyHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cover, parent, false);
        return new ClassifyHolder(view);
    }

    class ClassifyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_cover_imageview_cover)
        ImageView ivCover;
        @BindView(R.id.item_cover_textview_name)
        TextView tvName;

        ClassifyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Runs once when the holder is created, after binding, not on every bind.
            new LayoutScaler().scaleViewTree(itemView);
        }
    }
}
