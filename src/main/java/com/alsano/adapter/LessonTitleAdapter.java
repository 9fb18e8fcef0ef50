/*
 * Each row's holder is created once, inflated from item_lessontitle and scaled, and is then reused
 * for many positions. On each bind, bindItem sets the title text and replaces the row's listeners
 * with ones that capture the new position. A recycled row therefore always reports its current
 * position, never an earlier one.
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

import com.alsano.bean.EventBean;
import com.alsano.device.LayoutScaler;
import com.alsano.qisuen.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter for the lesson title list. Focusing a title or clicking it posts CMD_Page_LessonTitle with that
 * title's position.
 */
public class LessonTitleAdapter extends RecyclerView.Adapter {

    /**
     * Both are set by the constructor; inflateHolder and getItemCount depend on them.
     */
    private Context context;
    private List<String> titles;

    public LessonTitleAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    /**
     * Binds tvName and scales the inflated tree once for each created holder.
     */
    class ClassifyHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.item_lessontitle_textview_name)
        TextView tvName;

        ClassifyHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            new LayoutScaler().scaleViewTree(v);
        }
    }


    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ClassifyHolder) holder, position);
    }

    /**
     * titles.get throws when position is outside the list. Both listeners are set again on every
     * bind, so each one posts the position this row currently shows.
     */
    public void bindItem(final ClassifyHolder holder, final int position) {
        holder.tvName.setText(titles.get(position));

        holder.tvName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posts only when focus is gained; losing focus posts nothing.
                if (hasFocus) {
                    EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_LessonTitle, position));
                }
            }
        });
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_LessonTitle, position));
            }
        });
    }

    /**
     * Passes parent for layout params and false so RecyclerView attaches the row itself.
     */
    public ClassifyHolder inflateHolder(ViewGroup parent, int viewType) {
        return new ClassifyHolder(LayoutInflater.from(context).inflate(R.layout.item_lessontitle, parent, false));
    }
}
