/*
 * Feeds a RecyclerView with period rows. Each row shows one of three states: an unlocked entry
 * with its score drawn as digit images, a locked entry, or a level-up entry. The state comes from
 * the period's own score, the previous period's score, its syllabus value, and the purchase flag
 * of the first curriculum. Rows report clicks, focus, and D-pad presses by posting EventBean
 * commands on the default EventBus rather than through callbacks. focusId, firstLocked, playingId
 * and muted are set from outside and read on every bind. animating and selectedLayout are shared
 * by the focus listeners of all rows.
 */
package com.alsano.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsano.bean.EventBean;
import com.alsano.bean.LoginStatus;
import com.alsano.bean.PeriodBean;
import com.alsano.data.UserDataManager;
import com.alsano.device.LayoutScaler;
import com.alsano.device.SoundPlayer;
import com.alsano.qisuen.R;
import com.alsano.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PrimaryAdapter extends RecyclerView.Adapter {
    /**
     * Set when any row gains focus. Cleared when a focus loss starts the up animation or a confirm
     * key is handled, so a focus loss that follows a confirm press plays no up animation.
     */
    private boolean animating;
    private Context context;
    /**
     * Parent layout of the row that most recently gained focus; its animation is cleared when a
     * different row loses focus.
     */
    private RelativeLayout selectedLayout;
    //分数对应的数字资源
    private int[] scoreDigitRes = new int[]{
            R.drawable.ic_number_0,
            R.drawable.ic_number_1,
            R.drawable.ic_number_2,
            R.drawable.ic_number_3,
            R.drawable.ic_number_4,
            R.drawable.ic_number_5,
            R.drawable.ic_number_6,
            R.drawable.ic_number_7,
            R.drawable.ic_number_8,
            R.drawable.ic_number_9,};
    /**
     * Held by reference; bindItem writes clamped scores back into this same list.
     */
    private List<PeriodBean> periods;
    //正在播放的词汇id
    public int playingId = -1;

    //获取焦点
    public int focusId = -1;
    /**
     * When true, row 0 shows the lock layout and no exercise button, whatever its score.
     */
    public boolean firstLocked = false;

    /**
     * When true, focus changes and D-pad moves play no button sound.
     */
    public boolean muted;

    public PrimaryAdapter(Context context, List<PeriodBean> periods) {
        this.context = context;
        this.periods = periods;
    }

    /**
     * 处理词汇layout选中和取消时的动画
     */
    private void updateFocusAnimation(RelativeLayout layout, boolean hasFocus) {
        // On loss, the up animation is played only if a focus gain has armed animating since the
        // last reset; on gain, the row always gets the down animation and becomes selectedLayout.
        if (!hasFocus) {
            //取消上一个选中layout的动画
            if (selectedLayout != null && selectedLayout != layout) {
                selectedLayout.clearAnimation();
            }
            //为取消选中添加动画
            if (animating) {
                animating = false;
                Animation upAnim = AnimationUtils.loadAnimation(context, R.anim.translate_up);
                layout.setAnimation(upAnim);
            }
        } else {
            // Arms the up animation for the next focus loss.
            animating = true;
            //取消动画
            layout.clearAnimation();
            //设置动画
            Animation downAnim = AnimationUtils.loadAnimation(context, R.anim.translate_down);
            layout.setAnimation(downAnim);
            //更新选中layout
            selectedLayout = layout;
        }
    }

    @Override
    public int getItemCount() {
        // One row per period; the list is never copied, so changes made by the caller show after a
        // notify.
        return periods.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Rebinds every row so bindItem can request focus on the row whose period id matches focusId.
     */
    public void setSelection(int focusId, boolean firstLocked) {
        this.focusId = focusId;
        this.firstLocked = firstLocked;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ClassifyHolder) holder, position);
    }

    public void bindItem(final ClassifyHolder holder, final int position) {
        // position is captured as final by the listeners below, so each listener reports the
        // position this holder was last bound at.
        final PeriodBean period = periods.get(position);
        // Scores above 100 are clamped and stored back, so the digit lookups below never index
        // past scoreDigitRes (index 9 at most).
        if (period.score > 100) {
            period.score = 100;
            periods.set(position, period);
        }
        //隐藏所有图标view
        holder.ivExercise.setVisibility(View.INVISIBLE);
        // Holders are recycled, so every state view is reset before one state is chosen, or a row
        // could keep visibility from an earlier position.
        holder.layoutUnlock.setVisibility(View.GONE);
        holder.layoutLock.setVisibility(View.GONE);
        holder.layoutScore.setVisibility(View.GONE);
        holder.layoutLevelUp.setVisibility(View.GONE);
        holder.ivPlay.setVisibility(View.GONE);
        holder.tvWord.setText(period.name);
        final int score = period.score;
        // Row 0 has no previous period, so its lock state comes only from firstLocked, and its
        // score is shown even when it is 0.
        if (position == 0) {
            if (!firstLocked) {
                //显示解锁背景
                holder.layoutUnlock.setVisibility(View.VISIBLE);
                //显示分数
                holder.layoutScore.setVisibility(View.VISIBLE);
                holder.ivScore0.setVisibility(View.GONE);
                holder.ivScore1.setVisibility(View.GONE);
                holder.ivScore2.setVisibility(View.GONE);
                // Example: 7 shows only ivScore2 with digit 7; 100 shows the single ic_number_100
                // image in ivScore0; 42 shows 4 (42 / 10) in ivScore1 and 2 (42 % 10) in ivScore2.
                if (score < 10) {
                    holder.ivScore1.setVisibility(View.GONE);
                    holder.ivScore2.setVisibility(View.VISIBLE);
                    holder.ivScore2.setImageResource(scoreDigitRes[score]);
                } else if (score == 100) {
                    holder.ivScore0.setVisibility(View.VISIBLE);
                    holder.ivScore0.setImageResource(R.drawable.ic_number_100);
                } else {
                    holder.ivScore1.setVisibility(View.VISIBLE);
                    holder.ivScore2.setVisibility(View.VISIBLE);
                    holder.ivScore1.setImageResource(scoreDigitRes[score / 10]);
                    holder.ivScore2.setImageResource(scoreDigitRes[score % 10]);
                }
            } else {
                //显示锁定背景
                holder.layoutLock.setVisibility(View.VISIBLE);
            }
        } else if (period.isLevelUp) {//显示升级
            holder.layoutLevelUp.setVisibility(View.VISIBLE);
            holder.tvLevelUp.setText(period.name);
        } else {
            // Unlocked when the previous period scored at least 60, this one has any nonzero
            // score, or syllabus is above 0. For example, previous 59, own 0 and syllabus 0 gives
            // the lock layout.
            if ((periods.get(position - 1).score >= 60 || score > 0) || period.syllabus > 0) {
                // Even when those conditions hold, the row unlocks only if the first curriculum is
                // bought (isBuy == 1); otherwise it shows the lock layout.
                if (UserDataManager.getInstance().getCurriculums().get(0).isBuy == 1) {//显示解锁词汇
                    holder.layoutUnlock.setVisibility(View.VISIBLE);
                    // Unlike row 0, a later unlocked row with score 0 shows no digits at all.
                    if (score != 0) {
                        //显示分数
                        holder.layoutScore.setVisibility(View.VISIBLE);
                        holder.ivScore0.setVisibility(View.GONE);
                        holder.ivScore1.setVisibility(View.GONE);
                        holder.ivScore2.setVisibility(View.GONE);
                        if (score < 10) {
                            holder.ivScore1.setVisibility(View.GONE);
                            holder.ivScore2.setVisibility(View.VISIBLE);
                            holder.ivScore2.setImageResource(scoreDigitRes[score]);
                        } else if (score == 100) {
                            holder.ivScore0.setVisibility(View.VISIBLE);
                            holder.ivScore0.setImageResource(R.drawable.ic_number_100);
                        } else {
                            holder.ivScore1.setVisibility(View.VISIBLE);
                            holder.ivScore2.setVisibility(View.VISIBLE);
                            holder.ivScore1.setImageResource(scoreDigitRes[score / 10]);
                            holder.ivScore2.setImageResource(scoreDigitRes[score % 10]);
                        }
                    }
                } else {//显示锁定词汇
                    holder.layoutLock.setVisibility(View.VISIBLE);
                }
            } else {
                //显示锁定词汇
                holder.layoutLock.setVisibility(View.VISIBLE);
            }
        }
        //解锁词汇
        holder.layoutUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the position captured at bind time, not a value looked up at click time.
                EventBus.getDefault().post(new EventBean(EventBean.CMD_PrimaryClick, position));
            }
        });
        holder.layoutUnlock.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusAnimation(holder.layoutParent, hasFocus);
                holder.ivUnlock.setSelected(hasFocus);
                // The exercise button depends only on firstLocked for row 0 and on the previous
                // score being at least 60 for other rows. Own score and syllabus, which can unlock
                // a row, do not count here.
                if (position == 0) {
                    if (!firstLocked) {
                        holder.ivExercise.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivExercise.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (periods.get(position - 1).score >= 60) {
                        holder.ivExercise.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivExercise.setVisibility(View.INVISIBLE);
                    }
                }
                if (hasFocus) {
                    //播放获取焦点音效
                    if (!muted) {
                        SoundPlayer.getInstance().playButtonSound(context);
                    }
                    // Each newly focused row asks the listener to scroll to its position.
                    EventBus.getDefault().post(new EventBean(EventBean.CMD_PrimaryScroll, position));
                } else {
                    // On focus loss the button is hidden again, so it is only visible on the
                    // focused row.
                    holder.ivExercise.setVisibility(View.INVISIBLE);
                }
            }
        });
        // D-pad UP moves the selection in two steps. With the game button visible, the first press
        // moves the selection from unlock to game; a second press hides it and posts CMD_Primary_SectionLostFocus.
        // DOWN moves the selection back to unlock.
        holder.layoutUnlock.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled; key-up events fall through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {//上键
                        // When the exercise button is hidden, UP leaves the section at once.
                        if (holder.ivExercise.getVisibility() == View.VISIBLE) {
                            if (holder.ivUnlock.isSelected()) {
                                holder.ivUnlock.setSelected(false);
                                holder.ivExercise.setSelected(true);
                                if (!muted)
                                    SoundPlayer.getInstance().playButtonSound(context);
                            } else if (holder.ivExercise.isSelected()) {
                                holder.ivExercise.setSelected(false);
                                holder.ivUnlock.setSelected(false);
                                holder.ivExercise.setVisibility(View.INVISIBLE);
                                EventBus.getDefault().post(new EventBean(EventBean.CMD_Primary_SectionLostFocus));
                            }
                        } else {
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_Primary_SectionLostFocus));
                        }
                        // UP is consumed in every case, so the default focus search never moves
                        // focus upward from this row.
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {//下键
                        // DOWN always resets the inner selection to the unlock button and is
                        // consumed.
                        holder.ivUnlock.setSelected(true);
                        holder.ivExercise.setSelected(false);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//左键,右键
                        // LEFT and RIGHT deselect the exercise button but are not consumed, so
                        // default navigation still moves focus to the neighbouring row.
                        holder.ivExercise.setSelected(false);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER) {//确定键
                        // With neither button selected, the confirm key posts nothing but is still
                        // consumed. In both posting branches animating is cleared, so the next
                        // focus loss skips the up animation.
                        if (holder.ivExercise.isSelected()) {
                            //小游戏
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_PrimaryExercise, position));
                            animating = false;
                        } else if (holder.ivUnlock.isSelected()) {//解锁
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_PrimaryClick, position));
                            animating = false;
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        //升级
        holder.layoutLevelUp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Level-up rows share the raise and lower animation but play no sound and post no
                // scroll event.
                updateFocusAnimation(holder.layoutParent, hasFocus);
                holder.ivLevelUp.setSelected(hasFocus);
            }
        });
        //升级
        holder.layoutLevelUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the previous period, so it relies on a level-up row never being at
                // position 0. A previous score below 60 only shows a toast.
                if (periods.get(position - 1).score < 60) {
                    ToastUtil.show(context, "需要先通过上一关哦");
                } else {
                    EventBus.getDefault().post(new EventBean(EventBean.CMD_Primary_BuyLevel));
                    if (period.isLevelOver) {
                        ToastUtil.show(context, "恭喜,您已全部通关啦");
                    } else if (!period.isTestOver) {
                        ToastUtil.show(context, "学完本节才可以购买下一节哦");
                    } else {
                        EventBus.getDefault().post(new EventBean(EventBean.CMD_Primary_BuyLevel));
                    }
                }
            }
        });
        holder.layoutLevelUp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only UP is consumed, by leaving the section; every other key keeps default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DPAD_UP) {//上键
                    EventBus.getDefault().post(new EventBean(EventBean.CMD_Primary_SectionLostFocus));
                    return true;
                }
                return false;
            }
        });
        //锁定词汇
        holder.layoutLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked rows only show a toast on click; nothing is posted.
                ToastUtil.show(context, "需要先通过上一关哦");
            }
        });
        holder.layoutLock.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusAnimation(holder.layoutParent, hasFocus);
                // Same sound and scroll behaviour as the unlock layout, without the exercise
                // button.
                holder.ivLock.setSelected(hasFocus);
                if (hasFocus) {
                    //播放获取焦点音效
                    if (!muted)
                        SoundPlayer.getInstance().playButtonSound(context);
                    EventBus.getDefault().post(new EventBean(EventBean.CMD_PrimaryScroll, position));
                }
            }
        });
        holder.layoutLock.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DPAD_UP) {//上键
                    // Same UP handling as the level-up row: leave the section and consume the key.
                    EventBus.getDefault().post(new EventBean(EventBean.CMD_Primary_SectionLostFocus));
                    return true;
                }
                return false;
            }
        });
        //正在播放的词汇
        if (playingId == period.id) {
            // Runs after the state choice so the play icon always replaces the score on the
            // playing row, whatever state set it.
            holder.layoutScore.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.VISIBLE);
        }
        //处理升级文案
        if (period.isLevelUp) {
            // Level-up rows clear tvWord, which was set to the period name earlier, because the
            // name is shown in tvLevelUp instead.
            holder.tvNo.setText("");
            holder.tvWord.setText("");
        } else {
            // The number is 1-based, e.g. position 4 shows "No.5".
            holder.tvNo.setText("No." + (position + 1));
        }
        //是否获取焦点
        if (focusId == period.id) {
            // -100 is treated as a marker for a level-up period, so focus goes to its level-up
            // layout instead of the unlock layout.
            if (focusId == -100) {//标记将要跳到升级关卡
                holder.layoutLevelUp.requestFocus();
            } else {
                holder.layoutUnlock.requestFocus();
            }
            EventBus.getDefault().post(new EventBean(EventBean.CMD_PrimaryScroll, position));
            // Reset after one use so later binds caused by scrolling do not take focus again.
            focusId = -1;
        }

        LoginStatus.Data loginData = UserDataManager.getInstance().getLoginData();
        // Shown only with login data of type 1 or 2 and a nonzero redPacketFlag; flag 1 uses the
        // valid image, and any other nonzero flag uses the invalid one. Null login data hides the
        // icon.
        if (loginData != null && (loginData.type == 1 || loginData.type == 2) && period.redPacketFlag != 0) {
            holder.ivRedBag.setVisibility(View.VISIBLE);
            if (period.redPacketFlag == 1) {//红包可以领取
                holder.ivRedBag.setImageResource(R.drawable.ic_redbag_valid);
            } else {//红包不可领取
                holder.ivRedBag.setImageResource(R.drawable.ic_redbag_invalid);
            }
        } else {
            holder.ivRedBag.setVisibility(View.INVISIBLE);
        }
    }

    public ClassifyHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the parent's layout params while leaving
        // the attach step to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_primary, parent, false);
        return new ClassifyHolder(view);
    }


    /**
     * Fields are filled by ButterKnife in the constructor from the ids in the annotations; every
     * listener in bindItem reaches the row's views through them.
     */
    class ClassifyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_primary_layout_parent)
        RelativeLayout layoutParent;
        //游戏按钮
        @BindView(R.id.item_primary_imageview_exercise)
        ImageView ivExercise;
        @BindView(R.id.item_primary_imageview_redbag)
        ImageView ivRedBag;
        //解锁按钮布局
        @BindView(R.id.item_primary_layout_unlock)
        RelativeLayout layoutUnlock;
        //播放
        @BindView(R.id.item_primary_imageview_play)
        ImageView ivPlay;
        //解锁
        @BindView(R.id.item_primary_imageview_unlock)
        ImageView ivUnlock;
        //分数布局
        @BindView(R.id.item_primary_imageview_score0)
        ImageView ivScore0;
        @BindView(R.id.item_primary_imageview_score1)
        ImageView ivScore1;
        @BindView(R.id.item_primary_imageview_score2)
        ImageView ivScore2;
        @BindView(R.id.item_primary_imageview_score)
        ImageView ivScore;
        @BindView(R.id.item_primary_layout_score)
        LinearLayout layoutScore;
        @BindView(R.id.item_primary_layout_progressscore)
        LinearLayout ivProgressscore;
        //锁定布局
        @BindView(R.id.item_primary_layout_lock)
        RelativeLayout layoutLock;
        @BindView(R.id.item_primary_imageview_lock)
        ImageView ivLock;

        //词汇
        @BindView(R.id.item_primary_textview_word)
        TextView tvWord;
        //升级布局
        @BindView(R.id.item_primary_layout_levelup)
        RelativeLayout layoutLevelUp;
        @BindView(R.id.item_primary_imageview_levelup)
        ImageView ivLevelUp;
        @BindView(R.id.item_primary_textview_levelup)
        TextView tvLevelUp;
        @BindView(R.id.item_primary_textview_no)
        TextView tvNo;

        ClassifyHolder(View itemView) {
            super(itemView);
            // Binding must run before any field is used, and before the view tree is handed to
            // LayoutScaler.
            ButterKnife.bind(this, itemView);
            new LayoutScaler().scaleViewTree(itemView);
        }
    }
}
