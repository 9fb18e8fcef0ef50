/*
 * Connects DoneFragment's view fields and click handler to the inflated layout, and later undoes
 * that. The constructor finds each view by id in the source view, casts it to the field's type and
 * assigns it on the target. The five clickable views also get a debouncing listener that forwards
 * to target.onClick, and they are kept in fields. unbind clears the target's view fields and those
 * listeners, so neither side keeps a reference to the other.
 */
package com.quarevex.words;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsano.qisuen.R;

public class DoneFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks the binding as already released.
     */
    private DoneFragment target;

    /**
     * Clickable views kept only so that unbind can remove their listeners.
     */
    private View viewRedo;
    private View viewNext;
    private View viewRedBagGet;
    private View viewFinish;
    private View viewRedBagSave;

    /**
     * Each lookup fails when the id is absent or the view has the wrong type, and the description
     * string names the field, plus onClick for the buttons. Every button listener forwards to the
     * same target.onClick, which tells the buttons apart by id.
     */
    public DoneFragment_ViewBinding(final DoneFragment target, View source) {
        this.target = target;

        View view;
        target.ivStar = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_imageview_star, "field 'ivStar'", ImageView.class);
        target.layoutColorBar = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_layout_colourbar, "field 'layoutColorBar'", RelativeLayout.class);
        target.tvScore = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_textview_score, "field 'tvScore'", TextView.class);
        target.tvTestResult = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_textview_testresult, "field 'tvTestResult'", TextView.class);
        target.layoutQr = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_layout_qr, "field 'layoutQr'", LinearLayout.class);
        target.ivQR = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_imageview_qr, "field 'ivQR'", ImageView.class);
        target.ivQRCover = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_imageview_qrcover, "field 'ivQRCover'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.fragment_words_done_textview_redo, "field 'tvRedo' and method 'onClick'");
        target.tvRedo = Utils.castView(view, R.id.fragment_words_done_textview_redo, "field 'tvRedo'", TextView.class);
        viewRedo = view;
        // DebouncingOnClickListener ignores further clicks that arrive before the first one has
        // been handled, so a double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_words_done_textview_next, "field 'tvNext' and method 'onClick'");
        target.tvNext = Utils.castView(view, R.id.fragment_words_done_textview_next, "field 'tvNext'", TextView.class);
        viewNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_words_done_textview_finishtest, "field 'tvFinish' and method 'onClick'");
        target.tvFinish = Utils.castView(view, R.id.fragment_words_done_textview_finishtest, "field 'tvFinish'", TextView.class);
        viewFinish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.tvRedBag = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_textview_redbag, "field 'tvRedBag'", TextView.class);
        target.layoutRedBag = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_textview_redbag_layout, "field 'layoutRedBag'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.fragment_words_done_textview_redbag_get, "field 'tvRedBagGet' and method 'onClick'");
        target.tvRedBagGet = Utils.castView(view, R.id.fragment_words_done_textview_redbag_get, "field 'tvRedBagGet'", TextView.class);
        viewRedBagGet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_words_done_textview_redbag_save, "field 'tvRedBagSave' and method 'onClick'");
        target.tvRedBagSave = Utils.castView(view, R.id.fragment_words_done_textview_redbag_save, "field 'tvRedBagSave'", TextView.class);
        viewRedBagSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.tvRedBagMoney = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_textview_redbag_money, "field 'tvRedBagMoney'", TextView.class);
        target.ivRedBagSaved = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_imageview_redbag_saved, "field 'ivRedBagSaved'", ImageView.class);
        target.tvRedBagToGet = Utils.findRequiredViewAsType(source, R.id.fragment_words_done_textview_redbag_toget, "field 'tvRedBagToGet'", TextView.class);
    }

    @Override
    public void unbind() {
        DoneFragment target = this.target;
        // A second unbind call throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views after they are released.
        target.ivStar = null;
        target.layoutColorBar = null;
        target.tvScore = null;
        target.tvTestResult = null;
        target.layoutQr = null;
        target.ivQR = null;
        target.ivQRCover = null;
        target.tvRedo = null;
        target.tvNext = null;
        target.tvFinish = null;
        target.tvRedBag = null;
        target.layoutRedBag = null;
        target.tvRedBagGet = null;
        target.tvRedBagSave = null;
        target.tvRedBagMoney = null;
        target.ivRedBagSaved = null;
        target.tvRedBagToGet = null;

        // Listeners are removed before the references are dropped, so a later click on a view kept
        // elsewhere cannot call into the fragment.
        viewRedo.setOnClickListener(null);
        viewRedo = null;
        viewNext.setOnClickListener(null);
        viewNext = null;
        viewFinish.setOnClickListener(null);
        viewFinish = null;
        viewRedBagGet.setOnClickListener(null);
        viewRedBagGet = null;
        viewRedBagSave.setOnClickListener(null);
        viewRedBagSave = null;
    }
}
