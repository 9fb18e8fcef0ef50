/*
 * Connects TestNotesActivity to its inflated layout: the constructor looks up the title view and
 * the list by id and stores them in the activity's fields, then routes taps on the test image to
 * the activity's onClick. unbind undoes this and may run only once.
 */
package com.activity.personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class TestNotesActivity_ViewBinding implements Unbinder {
    private TestNotesActivity target;
    private View testView;

    public TestNotesActivity_ViewBinding(final TestNotesActivity target, View source) {
        this.target = target;

        // Fails at bind time when the id is absent or the view has another type; the quoted text
        // names the field in that error.
        target.tvLesson = Utils.findRequiredViewAsType(source, R.id.activity_testnotes_textview_lesson, "field 'tvLesson'", TextView.class);
        target.rvTestNotes = Utils.findRequiredViewAsType(source, R.id.activity_testnotes_recyclerview, "field 'rvTestNotes'", RecyclerView.class);
        testView = Utils.findRequiredView(source, R.id.activity_testnotes_imageview_test, "method 'onClick'");
        // The debouncing listener collapses rapid repeated taps into one call to onClick.
        testView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        TestNotesActivity target = this.target;
        // target is cleared just below, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLesson = null;
        target.rvTestNotes = null;

        // Removing the listener lets the view stop referring to the activity.
        testView.setOnClickListener(null);
        testView = null;
    }
}
