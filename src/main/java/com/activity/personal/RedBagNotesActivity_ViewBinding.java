/*
 * Binds the money text and the records list of a RedBagNotesActivity by id, failing if either is
 * missing or of another type. unbind clears both fields again.
 */
package com.activity.personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class RedBagNotesActivity_ViewBinding implements Unbinder {
    private RedBagNotesActivity target;

    public RedBagNotesActivity_ViewBinding(RedBagNotesActivity target, View source) {
        this.target = target;

        target.tvMoney = Utils.findRequiredViewAsType(source, R.id.activity_redbagnotes_textview_money, "field 'tvMoney'", TextView.class);
        target.rvRedBagNotes = Utils.findRequiredViewAsType(source, R.id.activity_redbagnotes_recyclerview, "field 'rvRedBagNotes'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        RedBagNotesActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMoney = null;
        target.rvRedBagNotes = null;
    }
}
