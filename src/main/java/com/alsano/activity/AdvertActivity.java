/*
 * Shows one full-screen picture chosen from the "Activity_Intent" extra and closes on back.
 */
package com.alsano.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.alsano.bean.ThemeBean;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;

/**
 * 广告图片页: the chosen cover ("0" is the built-in one), else the theme's background.
 */
public class AdvertActivity extends BaseActivity {

    @BindView(R.id.activity_advert_imageview_picture)
    ImageView ivPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {
        String cover = getIntent().getStringExtra("Activity_Intent");
        // There are three cases. With no extra, Glide loads the background URL of the theme stored
        // under "Local_Theme". With "0", the bundled cover_00 image is shown without loading
        // anything. Any other string is loaded with Glide as given, e.g. an image URL.
        if (cover == null) {
            ThemeBean theme = getByPreferences("Local_Theme", ThemeBean.class);
            Glide.with(context).load(theme.data.background).into(ivPicture);
        } else if (cover.equals("0")) {
            ivPicture.setImageResource(R.drawable.cover_00);
        } else {
            Glide.with(context).load(cover).into(ivPicture);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
