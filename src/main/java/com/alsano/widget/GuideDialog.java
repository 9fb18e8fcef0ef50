/*
 * Plays one video in a dialog. show sets the URI, opens the dialog and starts playback, and the
 * completion listener dismisses it. onStop runs on each dismiss, BACK included, and stops playback
 * then.
 */
package com.alsano.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.alsano.device.LayoutScaler;
import com.alsano.qisuen.R;

/**
 * 新手引导对话框: plays a guide video full screen and closes itself at its end or on BACK.
 */
public class GuideDialog extends Dialog {

    private VideoView videoView;

    public GuideDialog(Context context, int themeResId) {
        super(context, themeResId);

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_guide, new LinearLayout(context), false);
        new LayoutScaler().scaleViewTree(layout);
        setContentView(layout);

        videoView = (VideoView) layout.findViewById(R.id.dialog_guide_videoview);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dismiss();
            }
        });
    }

    public void show(String videoUrl) {
        // The source is set before show, so the view already has it when it is attached and
        // started.
        videoView.setVideoURI(Uri.parse(videoUrl));
        show();
        videoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //关闭时停止播放
        videoView.stopPlayback();
    }
}
