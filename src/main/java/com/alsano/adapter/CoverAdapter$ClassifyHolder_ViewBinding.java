/*
 * Binds the cover image and name text of one cover list item to a CoverAdapter.ClassifyHolder.
 * unbind clears them and throws if called a second time.
 */
package com.alsano.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class CoverAdapter$ClassifyHolder_ViewBinding implements Unbinder {
    private CoverAdapter.ClassifyHolder target;

    public CoverAdapter$ClassifyHolder_ViewBinding(CoverAdapter.ClassifyHolder target, View source) {
        this.target = target;

        // The lookups search only the item view passed in, not the whole screen.
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.item_cover_imageview_cover, "field 'ivCover'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.item_cover_textview_name, "field 'tvName'", TextView.class);
    }

    @Override
    public void unbind() {
        CoverAdapter.ClassifyHolder target = this.target;
        // target is nulled before the fields, so a repeated unbind is caught here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCover = null;
        target.tvName = null;
    }
}
