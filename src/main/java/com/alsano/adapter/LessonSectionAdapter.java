/*
 * bindItem chooses one of three panels for each period row. The choice compares the position with
 * selectedIndex, the previous period's score against 60, and the period's syllabus. It then
 * attaches focus and key listeners. Up and down move a highlight between the panel's icon and the
 * exercise icon. Center or enter posts an EventBean through EventBus carrying lessonIndex and the
 * position. setSelection writes the two fields the bindings read, and the periods list is shared
 * with the caller, so score clamping writes into it. The row also shows a path marker chosen by
 * position and a red-packet icon that depends on the logged-in user.
 */
package com.alsano.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * RecyclerView adapter for the periods of one lesson. Each row shows one of three states: selected
 * (play animation), progress (score digits) or locked. Rows are bound only from the list and the
 * selection set through setSelection.
 */
public class LessonSectionAdapter extends RecyclerView.Adapter {

    /**
     * Starts at -1 so no row counts as selected until setSelection runs. bindItem reads it during
     * binding, and the selection focus listener reads it again each time focus arrives.
     */
    private int selectedIndex;

    private Context context;
    private List<PeriodBean> periods;
    /**
     * Stays 0 until setSelection is called.
     */
    private int lessonIndex;

    /**
     * The index equals the digit shown, so only indexes 0 to 9 are valid. bindItem reads it with a
     * score under 10, or with score / 10 and score % 10.
     */
    private int[] numberImageIds;

    /**
     * Created once for each inflated row and reused for many positions. Binding and scaling
     * therefore run once per holder, not on every bind.
     */
    class ClassifyHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_lessonsection_imageview_exercise)
        ImageView ivExercise;
        @BindView(R.id.item_lessonsection_layout_selection)
        RelativeLayout layoutSelection;
        @BindView(R.id.item_lessonsection_imageview_selectionufo)
        ImageView ivSelectionufo;
        @BindView(R.id.item_lessonsection_imageview_selectionplay)
        ImageView ivSelectionplay;
        @BindView(R.id.item_lessonsection_layout_progress)
        RelativeLayout layoutProgress;
        @BindView(R.id.item_lessonsection_imageview_progressufo)
        ImageView ivProgressufo;
        @BindView(R.id.item_lessonsection_imageview_score0)
        ImageView ivScore0;
        @BindView(R.id.item_lessonsection_imageview_score1)
        ImageView ivScore1;
        @BindView(R.id.item_lessonsection_imageview_score2)
        ImageView ivScore2;
        @BindView(R.id.item_lessonsection_layout_score)
        LinearLayout layoutScore;
        @BindView(R.id.item_lessonsection_imageview_progressscore)
        LinearLayout ivProgressscore;
        @BindView(R.id.item_lessonsection_layout_lock)
        RelativeLayout layoutLock;
        @BindView(R.id.item_lessonsection_imageview_lockufo)
        ImageView ivLockufo;
        @BindView(R.id.item_lessonsection_textview_name)
        TextView tvName;
        @BindView(R.id.item_lessonsection_imageview_point)
        ImageView ivPoint;
        @BindView(R.id.item_lessonsection_imageview_redbag)
        ImageView ivRedBag;

        ClassifyHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Runs after the fields are bound, so the whole inflated tree, including the bound
            // views, is scaled.
            new LayoutScaler().scaleViewTree(v);
        }
    }

    /**
     * Stores the caller's list reference, not a copy. Changes the caller makes show up on the next
     * rebind, and bindItem's clamping writes back into that same list.
     */
    public LessonSectionAdapter(Context context, List<PeriodBean> periods) {
        super();

        selectedIndex = -1;
        numberImageIds = new int[]{
                R.drawable.ic_number_0,
                R.drawable.ic_number_1,
                R.drawable.ic_number_2,
                R.drawable.ic_number_3,
                R.drawable.ic_number_4,
                R.drawable.ic_number_5,
                R.drawable.ic_number_6,
                R.drawable.ic_number_7,
                R.drawable.ic_number_8,
                R.drawable.ic_number_9
        };

        this.context = context;
        this.periods = periods;
    }

    @Override
    public int getItemCount() {
        return periods.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Only stores the values and does not notify the adapter. The caller must trigger a rebind for
     * the new selection to appear. lessonIndex is sent with every event these rows post.
     */
    public void setSelection(int lessonIndex, int pos) {
        this.lessonIndex = lessonIndex;
        selectedIndex = pos;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ClassifyHolder) holder, position);
    }

    /**
     * Every view's state is set again on each call, because RecyclerView hands a holder back with
     * whatever an earlier position left on it. The listeners are replaced as well and capture this
     * call's position and period.
     */
    public void bindItem(final ClassifyHolder holder, final int position) {
        final PeriodBean period = periods.get(position);

        // Clamps scores above 100 so the digit code below never indexes past the 0 to 9 table. For
        // example, 120 becomes 100 and shows the single ic_number_100 image.
        if (period.score > 100) {
            period.score = 100;
            periods.set(position, period);
        }

        // Resets the exercise icon and all three panels first. Without this, a panel shown for an
        // earlier position of a recycled holder would stay visible next to the new one.
        holder.ivExercise.setVisibility(View.INVISIBLE);
        holder.layoutSelection.setVisibility(View.GONE);
        holder.layoutProgress.setVisibility(View.GONE);
        holder.layoutLock.setVisibility(View.GONE);

        if (selectedIndex == position) {
            holder.layoutSelection.setVisibility(View.VISIBLE);
            // Sets the animation resource on each bind, then fetches the drawable and starts it
            // only when it is not already running.
            holder.ivSelectionplay.setImageResource(R.drawable.anim_playlesson);
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivSelectionplay.getDrawable();
            if (animationDrawable != null && !animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            holder.ivSelectionufo.setSelected(true);
            // The exercise icon shows for the first row, for a score of 0, or when the previous
            // score is 60 or more. In the innermost branch the score is non-zero, so the icon
            // stays hidden only when the previous score is below 60, this score is negative and
            // syllabus is 0 or less.
            if (position == 0) {
                holder.ivExercise.setVisibility(View.VISIBLE);
            } else {
                if (period.score == 0) {
                    holder.ivExercise.setVisibility(View.VISIBLE);
                } else {
                    PeriodBean prevPeriod = periods.get(position - 1);
                    if (prevPeriod.score < 60) {
                        if (period.syllabus > 0 || period.score > 0) {
                            holder.ivExercise.setVisibility(View.VISIBLE);
                        } else {
                            holder.ivExercise.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.ivExercise.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Moves focus to the selected panel so D-pad navigation starts there. The listeners
            // are attached further down, so a listener from this holder's earlier bind, if any, is
            // the one that receives this focus change.
            holder.layoutSelection.requestFocus();
        } else {
            // The first row is never locked; when it is not selected it always shows the progress
            // panel.
            if (position == 0) {
                holder.layoutProgress.setVisibility(View.VISIBLE);
                // Score digits: 0 hides the score layout. 7 shows only ivScore2 with digit 7. 85
                // shows ivScore1 with 8 and ivScore2 with 5. 100 shows only ivScore0 with the
                // ic_number_100 image.
                if (period.score == 0) {
                    holder.layoutScore.setVisibility(View.GONE);
                } else {
                    holder.layoutScore.setVisibility(View.VISIBLE);
                    holder.ivScore0.setVisibility(View.GONE);
                    holder.ivScore1.setVisibility(View.GONE);
                    holder.ivScore2.setVisibility(View.GONE);
                    if (period.score < 10) {
                        holder.ivScore2.setVisibility(View.VISIBLE);
                        holder.ivScore2.setImageResource(numberImageIds[period.score]);
                    } else {
                        if (period.score == 100) {
                            holder.ivScore0.setVisibility(View.VISIBLE);
                            holder.ivScore0.setImageResource(R.drawable.ic_number_100);
                        } else {
                            holder.ivScore1.setVisibility(View.VISIBLE);
                            holder.ivScore2.setVisibility(View.VISIBLE);
                            holder.ivScore1.setImageResource(numberImageIds[period.score / 10]);
                            holder.ivScore2.setImageResource(numberImageIds[period.score % 10]);
                        }
                    }
                }
            } else {
                // Lock rule: a row locks when the previous score is below 60 and syllabus is 0 or
                // less. For example, a previous score of 55 with syllabus 0 locks the row, while a
                // previous score of 55 with syllabus 1 shows its progress.
                PeriodBean prevPeriod = periods.get(position - 1);
                if (prevPeriod.score < 60 && period.syllabus <= 0) {
                    holder.layoutLock.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutProgress.setVisibility(View.VISIBLE);
                    if (period.score == 0) {
                        holder.layoutScore.setVisibility(View.GONE);
                    } else {
                        holder.layoutScore.setVisibility(View.VISIBLE);
                        holder.ivScore0.setVisibility(View.GONE);
                        holder.ivScore1.setVisibility(View.GONE);
                        holder.ivScore2.setVisibility(View.GONE);
                        if (period.score < 10) {
                            holder.ivScore2.setVisibility(View.VISIBLE);
                            holder.ivScore2.setImageResource(numberImageIds[period.score]);
                        } else {
                            if (period.score == 100) {
                                holder.ivScore0.setVisibility(View.VISIBLE);
                                holder.ivScore0.setImageResource(R.drawable.ic_number_100);
                            } else {
                                holder.ivScore1.setVisibility(View.VISIBLE);
                                holder.ivScore2.setVisibility(View.VISIBLE);
                                holder.ivScore1.setImageResource(numberImageIds[period.score / 10]);
                                holder.ivScore2.setImageResource(numberImageIds[period.score % 10]);
                            }
                        }
                    }
                }
            }
        }

        // The icon highlight follows focus. selectedIndex is read when focus arrives, not when the
        // row is bound, so a later setSelection changes the result even without a rebind.
        holder.layoutSelection.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.ivSelectionufo.setSelected(hasFocus);
                if (hasFocus) {
                    SoundPlayer.getInstance().playButtonSound(context);

                    if (position == 0 || period.syllabus > 0 || period.score > 0 || selectedIndex == position) {
                        holder.ivExercise.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.ivExercise.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Up moves the highlight to the exercise icon and down moves it back to the panel icon.
        // Both return true, which consumes the event so focus does not leave the row vertically.
        // Left and right only clear the exercise highlight and return false, so the default
        // handling still moves focus.
        holder.layoutSelection.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        holder.ivSelectionufo.setSelected(false);
                        holder.ivExercise.setSelected(true);
                        SoundPlayer.getInstance().playButtonSound(context);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        holder.ivSelectionufo.setSelected(true);
                        holder.ivExercise.setSelected(false);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        holder.ivExercise.setSelected(false);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        // With the exercise icon highlighted, CMD_SelectPractice is posted. Otherwise
                        // CMD_SelectSection is posted, and its last argument is 1 when the row is unlocked by the
                        // same rule used in the lock branch, else 0.
                        if (holder.ivExercise.isSelected()) {
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_SelectPractice, lessonIndex, position));
                        } else if (holder.ivSelectionufo.isSelected()) {
                            if (position == 0) {
                                EventBus.getDefault().post(new EventBean(EventBean.CMD_SelectSection, lessonIndex, position, 1));
                            } else {
                                PeriodBean prevPeriod = periods.get(position - 1);
                                if (prevPeriod.score < 60 && period.syllabus <= 0) {
                                    EventBus.getDefault().post(new EventBean(EventBean.CMD_SelectSection, lessonIndex, position, 0));
                                } else {
                                    EventBus.getDefault().post(new EventBean(EventBean.CMD_SelectSection, lessonIndex, position, 1));
                                }
                            }
                        }
                    }
                }
                // Any key not consumed above, including center and enter after they post their
                // event, falls through with false so the default handling still runs.
                return false;
            }
        });
        // Same rule as the selection panel's focus listener, except that selectedIndex is not
        // checked.
        holder.layoutProgress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.ivProgressufo.setSelected(hasFocus);
                if (hasFocus) {
                    SoundPlayer.getInstance().playButtonSound(context);

                    if (position == 0 || period.syllabus > 0 || period.score > 0) {
                        holder.ivExercise.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.ivExercise.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Mirrors the selection panel's key listener, but pressing up plays no sound here.
        holder.layoutProgress.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        holder.ivProgressufo.setSelected(false);
                        holder.ivExercise.setSelected(true);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        holder.ivProgressufo.setSelected(true);
                        holder.ivExercise.setSelected(false);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        holder.ivExercise.setSelected(false);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (holder.ivExercise.isSelected()) {
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_SelectPractice, lessonIndex, position));
                        } else if (holder.ivProgressufo.isSelected()) {
                            if (position == 0) {
                                EventBus.getDefault().post(new EventBean(EventBean.CMD_SelectSection, lessonIndex, position, 1));
                            } else {
                                PeriodBean prevPeriod = periods.get(position - 1);
                                // The same rule as the lock branch and the selection row: a
                                // previous score of 60 or more, or a syllabus, unlocks the row.
                                if (prevPeriod.score >= 60 || period.syllabus > 0) {
                                    EventBus.getDefault().post(new EventBean(EventBean.CMD_SelectSection, lessonIndex, position, 1));
                                } else {
                                    EventBus.getDefault().post(new EventBean(EventBean.CMD_SelectSection, lessonIndex, position, 0));
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
        // A locked row posts no event. Clicking it only shows a fixed toast message.
        holder.layoutLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(context, "需要先通过上一关哦");
            }
        });
        // Only plays the sound and moves the icon highlight. The lock panel has no key listener.
        holder.layoutLock.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SoundPlayer.getInstance().playButtonSound(context);
                }
                holder.ivLockufo.setSelected(hasFocus);
            }
        });

        holder.tvName.setText(period.name);

        // The last row gets resource 0, which clears the marker image. The other rows cycle
        // through three drawables by position % 3; for example, position 4 gets
        // ic_section_point_1.
        if (position >= periods.size() - 1) {
            holder.ivPoint.setImageResource(0);
        } else {
            if (position % 3 == 0) {
                holder.ivPoint.setImageResource(R.drawable.ic_section_point_0);
            } else if (position % 3 == 1) {
                holder.ivPoint.setImageResource(R.drawable.ic_section_point_1);
            } else if (position % 3 == 2) {
                holder.ivPoint.setImageResource(R.drawable.ic_section_point_2);
            }
        }


        // 红包
        LoginStatus.Data user = UserDataManager.getInstance().getLoginData();
        // Shown only for a logged-in user whose type is 1 and a non-zero flag. A flag of 1 shows
        // the valid image and 2 the invalid one. Any other non-zero flag leaves the view visible
        // with the image a recycled holder last had.
        if (user != null && user.type == 1 && period.redPacketFlag != 0) {
            holder.ivRedBag.setVisibility(View.VISIBLE);
            if (period.redPacketFlag == 1) {
                holder.ivRedBag.setImageResource(R.drawable.ic_redbag_valid);
            } else if (period.redPacketFlag == 2) {
                holder.ivRedBag.setImageResource(R.drawable.ic_redbag_invalid);
            }
        } else {
            holder.ivRedBag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passes parent so the row gets its layout params, and false so that RecyclerView, not the
     * inflater, attaches the row.
     */
    public ClassifyHolder inflateHolder(ViewGroup parent, int viewType) {
        return new ClassifyHolder(LayoutInflater.from(context).inflate(R.layout.item_lessonsection, parent, false));
    }
}
