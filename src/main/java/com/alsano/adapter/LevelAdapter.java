/*
 * Shows LevelBean names as focusable TextViews and keeps one of them marked selected as focus
 * moves across the row, posting EventBean messages on the default EventBus for clicks, focus
 * changes and left or right key presses. The listeners of every bound row and onEvent share
 * selectedView and selectedPosition: the first bind sets them, and later focus changes move them.
 * requestFocusAt stores a pending position that the next bind of that row consumes, and
 * unregister() must end the adapter's life because the constructor registers it on the bus.
 */
package com.alsano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsano.bean.EventBean;
import com.alsano.bean.LevelBean;
import com.alsano.device.LayoutScaler;
import com.alsano.device.SoundPlayer;
import com.alsano.qisuen.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Horizontal list of levels; keeps one selected TextView and pushes selection changes to other
 * screens as CMD_Primary_SelectLevel events carrying the position.
 */
public class LevelAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<LevelBean> levels;

    public boolean keyNavigated;
    /**
     * When true, focusing an item plays no button sound.
     */
    public boolean muted;
    /**
     * Index of the last item clicked or focused; a click updates it without moving the selected
     * highlight.
     */
    public int selectedPosition;
    /**
     * The TextView currently marked selected; it is null only until the first bindLevel call,
     * which sets it, and this class never clears it again.
     */
    public TextView selectedView;
    /**
     * Row index to focus on its next bind, or -1 when none is pending.
     */
    private int pendingFocusPosition = -1;

    public LevelAdapter(Context context, List<LevelBean> levels) {
        this.context = context;
        this.levels = levels;
        // Registers on the default bus so CMD_Primary_SectionLostFocus can return focus here; unregister() must be
        // called or the bus keeps this adapter reachable.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLevel((ClassifyHolder) holder, position);
    }

    /**
     * Fills one row and installs its listeners; each listener captures this call's position, so a
     * recycled holder gets fresh listeners carrying its new position on every bind.
     */
    public void bindLevel(final ClassifyHolder holder, final int position) {
        LevelBean level = levels.get(position);
        holder.tvLevel.setText(level.name);
        holder.tvLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click records the position and posts the selection, but leaves the highlight
                // where focus last put it.
                selectedPosition = position;
                EventBus.getDefault().post(new EventBean(EventBean.CMD_Primary_SelectLevel, position));
            }
        });
        holder.tvLevel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are examined; key-up events return false so normal key
                // handling goes on.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // 到头后再也不让其它键传播
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) return true;
                    // With 5 levels, RIGHT on position 4 is consumed here, just as LEFT on
                    // position 0 is, so focus cannot leave the row at either end.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position == levels.size() - 1) return true;
                    // Set before CMD_LevelChanged is posted so listeners can tell this focus move came from
                    // the keypad.
                    keyNavigated = true;
                    EventBus.getDefault().post(new EventBean(EventBean.CMD_LevelChanged));
                }
                // Returning false even after posting lets the RecyclerView's own focus search move
                // to the neighbouring item.
                return false;
            }
        });
        holder.tvLevel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!muted) SoundPlayer.getInstance().playButtonSound(context);
                    selectedPosition = position;
                    // Because the first bind sets selectedView, every focus gain after that runs
                    // this block: clear the old highlight, post if the item changed, then
                    // highlight the new view.
                    if (selectedView != null) {
                        if (selectedView.isSelected()) {
                            selectedView.setSelected(false);
                        }
                        // Refocusing the already selected item posts no CMD_Primary_SelectLevel, so listeners are
                        // not re-notified for the same level.
                        if (selectedView != holder.tvLevel) {
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_Primary_SelectLevel, position));
                        }
                        selectedView = holder.tvLevel;
                        selectedView.setSelected(true);
                    }
                }
            }
        });
        // The first row ever bound becomes the selection; selectedView is assigned before
        // requestFocus, so if the focus listener fires at once it sees the same view and posts no
        // second CMD_Primary_SelectLevel.
        if (selectedView == null) {
            selectedView = holder.tvLevel;
            selectedView.requestFocus();
            selectedView.setSelected(true);
            selectedPosition = position;
            EventBus.getDefault().post(new EventBean(EventBean.CMD_Primary_SelectLevel, position));
        }
        // Consumes the position stored by requestFocusAt, and resetting it to -1 stops later
        // rebinds of this row from taking focus again; selectedView is assigned after
        // requestFocus, so a focus listener firing at once still compares against the previous
        // selection.
        if (pendingFocusPosition == position) {
            holder.tvLevel.requestFocus();
            selectedView = holder.tvLevel;
            pendingFocusPosition = -1;
        }
    }

    public ClassifyHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_level, parent, false);
        return new ClassifyHolder(v);
    }

    /**
     * Rebinds the visible rows so that bindLevel can see the pending position; a row that is not
     * bound yet keeps the position pending until it is.
     */
    public void requestFocusAt(int position) {
        pendingFocusPosition = position;
        notifyDataSetChanged();
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches views; every command other than
     * CMD_Primary_SectionLostFocus is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBean bean) {
        switch (bean.cmd) {
            case EventBean.CMD_Primary_SectionLostFocus:
                // CMD_Primary_SectionLostFocus returns focus to the last selected level item.
                if (selectedView != null) selectedView.requestFocus();
                break;
        }
    }

    /**
     * Holds one row's views; ButterKnife.bind fills the fields before LayoutScaler scales the
     * item's view tree.
     */
    class ClassifyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_level_layout_parent)
        LinearLayout layoutParent;
        @BindView(R.id.item_level_textview)
        TextView tvLevel;

        ClassifyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            new LayoutScaler().scaleViewTree(itemView);
        }
    }
}
