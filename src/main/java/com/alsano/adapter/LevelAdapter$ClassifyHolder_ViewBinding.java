/*
 * Looks up the two views of a level item by id and stores them into a LevelAdapter.ClassifyHolder
 * when constructed, and unbind() sets them back to null. A missing or wrongly typed view makes the
 * lookup throw, naming the quoted field in the message, and a second unbind() throws
 * IllegalStateException.
 */
package com.alsano.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class LevelAdapter$ClassifyHolder_ViewBinding implements Unbinder {
    private LevelAdapter.ClassifyHolder target;

    public LevelAdapter$ClassifyHolder_ViewBinding(LevelAdapter.ClassifyHolder target, View source) {
        this.target = target;

        target.layoutParent = Utils.findRequiredViewAsType(source, R.id.item_level_layout_parent, "field 'layoutParent'", LinearLayout.class);
        target.tvLevel = Utils.findRequiredViewAsType(source, R.id.item_level_textview, "field 'tvLevel'", TextView.class);
    }

    @Override
    public void unbind() {
        LevelAdapter.ClassifyHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutParent = null;
        target.tvLevel = null;
    }
}
