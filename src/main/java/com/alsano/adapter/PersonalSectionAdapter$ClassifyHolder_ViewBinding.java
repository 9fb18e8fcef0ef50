/*
 * Finds the cover layout, progress icon, name text and cover image of a period item by id and
 * assigns them to a PersonalSectionAdapter.ClassifyHolder when constructed, and unbind() sets all
 * four back to null. A lookup throws if its view is missing or of another type, naming the quoted
 * field, and calling unbind() twice throws IllegalStateException.
 */
package com.alsano.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class PersonalSectionAdapter$ClassifyHolder_ViewBinding implements Unbinder {
    private PersonalSectionAdapter.ClassifyHolder target;

    public PersonalSectionAdapter$ClassifyHolder_ViewBinding(PersonalSectionAdapter.ClassifyHolder target, View source) {
        this.target = target;

        target.layoutCover = Utils.findRequiredViewAsType(source, R.id.item_personalsection_layout_cover, "field 'layoutCover'", RelativeLayout.class);
        target.ivProgress = Utils.findRequiredViewAsType(source, R.id.item_personalsection_imageview_progress, "field 'ivProgress'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.item_personalsection_textview_name, "field 'tvName'", TextView.class);
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.item_personalsection_imageview_cover, "field 'ivCover'", ImageView.class);
    }

    @Override
    public void unbind() {
        PersonalSectionAdapter.ClassifyHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what makes a repeated unbind() fail at the null
        // check above.
        this.target = null;

        target.layoutCover = null;
        target.ivProgress = null;
        target.tvName = null;
        target.ivCover = null;
    }
}
