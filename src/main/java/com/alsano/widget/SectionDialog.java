/*
 * Shows the periods in a horizontal RecyclerView driven by LessonSectionAdapter. setPlayIndex and
 * setData may come in either order, because the indexes are kept in fields and passed to whichever
 * adapter exists. Both methods scroll to the playing section. dispatchKeyEvent posts its event and
 * then lets the dialog handle the key as usual.
 */
package com.alsano.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alsano.adapter.LessonSectionAdapter;
import com.alsano.bean.EventBean;
import com.alsano.bean.PeriodBean;
import com.alsano.device.LayoutScaler;
import com.alsano.qisuen.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 课时列表对话框: the periods of the playing course in one row. Choosing a row is posted by
 * LessonSectionAdapter (CMD_SelectSection play, CMD_SelectPractice practice); every key press posts
 * CMD_CancelLessonDialog so the caller keeps the dialog open a while longer.
 */
public class SectionDialog extends Dialog {

    private RecyclerView rvSection;
    private LinearLayoutManager layoutManager;
    private LessonSectionAdapter adapter;
    /**
     * Kept so that a later setData can mark the playing item; both indexes start at 0.
     */
    private int lessonIndex;
    private int sectionIndex;

    public SectionDialog(Context context, int themeResId) {
        super(context, themeResId);

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_section, new LinearLayout(context), false);
        new LayoutScaler().scaleViewTree(layout);
        setContentView(layout);

        rvSection = (RecyclerView) layout.findViewById(R.id.dialog_section_recyclerview);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSection.setLayoutManager(layoutManager);
    }

    /**
     * Builds a new adapter on each call, marks the stored lesson and section, and scrolls to that
     * section.
     */
    public void setData(List<PeriodBean> periods) {
        adapter = new LessonSectionAdapter(getContext(), periods);
        adapter.setSelection(lessonIndex, sectionIndex);
        rvSection.setAdapter(adapter);
        rvSection.scrollToPosition(sectionIndex);
    }

    //设置播放的课程索引和课时索引
    public void setPlayIndex(int lesson, int section) {
        lessonIndex = lesson;
        sectionIndex = section;
        // Before setData there is no adapter, so the indexes just wait in the fields.
        if (adapter != null) {
            adapter.setSelection(lesson, section);
            adapter.notifyDataSetChanged();
            rvSection.scrollToPosition(section);
        }
    }

    /**
     * Same effect as dismiss.
     */
    public void close() {
        dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key down posts, so each press and release counts once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            //保持显示
            EventBus.getDefault().post(new EventBean(EventBean.CMD_CancelLessonDialog));
        }
        return super.dispatchKeyEvent(event);
    }
}
