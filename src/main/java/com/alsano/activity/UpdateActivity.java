/*
 * Offers an app update described by a JSON VersionBean passed in the intent. It downloads the APK
 * with OkHttp into the app's files directory and then hands it to the system installer. Network
 * callbacks run off the main thread, so every UI change goes through the handler as a message
 * code, with progress percentages and the saved file path carried in msg.obj. The update button's
 * label also holds the state: the update or retry text starts a download, the install text reopens
 * the installer, and the progress text is ignored. The cancel control and the back key follow the
 * forceUpdate flag.
 */
package com.alsano.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alsano.bean.VersionBean;
import com.alsano.device.ActivityStack;
import com.alsano.device.Logger;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateActivity extends BaseActivity {

    @BindView(R.id.activity_update_textview_content) TextView tvContent;
    @BindView(R.id.activity_update_textview_update) TextView tvUpdate;
    @BindView(R.id.activity_update_textview_cancle) TextView tvCancel;
    @BindString(R.string.update) String sUpdate;
    @BindString(R.string.retry) String sRetry;
    @BindString(R.string.downloadfail) String sDownloadFail;
    @BindString(R.string.downloading) String sDownloading;
    @BindString(R.string.install) String sInstall;

    /**
     * Set on the OkHttp callback thread once the response arrives; the install paths read it only
     * after an install message has carried this path.
     */
    private File apkFile;
    /**
     * Parsed in initData from the intent extra; downloadApk and onKeyDown both dereference it.
     */
    private VersionBean versionInfo;

    /**
     * Handler message codes; failed and retry both re-enable the button with the retry label, so a
     * click or Enter starts a fresh download.
     */
    private final int msgDownloadFailed = 1;
    private final int msgRetry = 2;
    private final int msgProgress = 3;
    private final int msgInstall = 4;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Download callbacks can post after the screen has closed; those messages are dropped
            // instead of touching released views.
            if (getSupportFragmentManager().isDestroyed()) {
                Logger.warn(TAG, "handleMessage", "页面已销毁!");
                return;
            }

            if (msg.obj == null) {
                Logger.debug(TAG, "msg.what=" + Integer.toHexString((msg.what & 0xffff)));
            } else {
                Logger.debug(TAG, "msg.what=" + Integer.toHexString((msg.what & 0xffff)) + "\n" + msg.obj);
            }

            switch (msg.what) {
                case msgDownloadFailed:
                    tvUpdate.setEnabled(true);
                    tvUpdate.setText(R.string.retry);
                    break;
                case msgRetry:
                    tvUpdate.setEnabled(true);
                    tvUpdate.setText(R.string.retry);
                    break;
                case msgProgress:
                    // The payload is the Long percentage from the download loop, so for example 50
                    // gives "下载中(50%)".
                    String progress = "下载中(" + Integer.parseInt(msg.obj.toString()) + "%)";
                    tvUpdate.setText(progress);
                    break;
                case msgInstall:
                    tvUpdate.setEnabled(true);
                    tvUpdate.setText(sInstall);
                    tvUpdate.setTag(msg.obj);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File apkfile = new File(msg.obj.toString());
                    // Mode 644 makes the file readable by other users, since the APK sits in the
                    // app's private files directory.
                    String command = "chmod 644 " + apkfile.toString();
                    Runtime runtime = Runtime.getRuntime();
                    try {
                        //给予读写的权限
                        runtime.exec(command);
                        // Viewing a file URI with the APK MIME type opens the package installer;
                        // an IOException from exec skips the launch and is only logged.
                        intent.setDataAndType(Uri.fromFile(apkfile),
                                "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    } catch (IOException e) {
                        Logger.error(TAG, "handler", e);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Downloads the new APK into the app's files directory and reports progress to the handler
    private void downloadApk() {
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url(versionInfo.url);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        // If the files directory is missing, no request is made and the retry label comes back at
        // once.
        final String savePath = context.getFilesDir().toString();
        File file = new File(savePath);
        if (!file.exists()) {
            handler.sendEmptyMessage(msgRetry);
        } else {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(msgDownloadFailed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on an OkHttp worker thread, so results are only posted to the handler.
                    ResponseBody body = response.body();
                    if (body == null) {
                        handler.sendEmptyMessage(msgRetry);
                        return;
                    }

                    InputStream is = body.byteStream();
                    // The substring from the last slash keeps the slash, so a URL ending
                    // "/app-v2.apk" saves as "<filesDir>/app-v2.apk"; a stale file of that name is
                    // deleted first, and a failed delete or create ends with retry.
                    apkFile = new File(savePath + versionInfo.url.substring(versionInfo.url.lastIndexOf("/"), versionInfo.url.length()));
                    if (apkFile.exists() && !apkFile.delete()) {
                        handler.sendEmptyMessage(msgRetry);
                        return;
                    }

                    if (!apkFile.createNewFile()) {
                        handler.sendEmptyMessage(msgRetry);
                        return;
                    }

                    FileOutputStream fos = new FileOutputStream(apkFile);
                    // contentLength is -1 when the length is unknown; only zero is treated as an
                    // empty download.
                    long size = body.contentLength();
                    if (size == 0) {
                        fos.close();
                        is.close();
                        handler.sendEmptyMessage(msgRetry);
                        return;
                    }

                    long count = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    Message msg;
                    long value;
                    try {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            // Pauses 5 ms after each chunk of up to 8192 bytes, so a 10 MB file
                            // (1280 chunks) adds about 6.4 s of pauses.
                            Thread.sleep(5);
                            count += len;
                            msg = new Message();
                            msg.what = msgProgress;
                            // Percent of bytes so far: 4096 of 8192 gives 50, an unknown length
                            // (-1) keeps it at 0, and the absolute value is sent.
                            value = size > 0 ? 100 * count / size : 0;
                            msg.obj = value < 0 ? -value : value;
                            handler.sendMessage(msg);
                        }
                        fos.flush();
                        fos.close();
                        is.close();

                        // The path is sent for install only after the whole body is written and
                        // both streams are closed.
                        msg = new Message();
                        msg.what = msgInstall;
                        msg.obj = apkFile.toString();
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        Logger.error(TAG, "downloadApk", e);
                        handler.sendEmptyMessage(msgRetry);
                        fos.close();
                        is.close();
                    }
                }
            });

        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String extra = intent.getStringExtra("Activity_Intent");
        versionInfo = JSON.parseObject(extra, VersionBean.class);
        tvContent.setText(versionInfo.getDesc());
        // The cancel control is made visible only for a non-forced update (forceUpdate 0).
        if (versionInfo.forceUpdate == 0) {
            tvCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initWidget() {
        tvUpdate.requestFocus();
    }

    @OnClick({R.id.activity_update_textview_update, R.id.activity_update_textview_cancle})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_update_textview_update:
                // Once the update button is pressed, the cancel control stays hidden for the rest
                // of this screen.
                tvCancel.setVisibility(View.GONE);
                // Disabling stops further clicks; the label then turns into progress text, which
                // neither this path nor the Enter path acts on.
                if (tvUpdate.getText().toString().equals(sUpdate) || tvUpdate.getText().toString().equals(sRetry)) {
                    tvUpdate.setEnabled(false);
                    downloadApk();
                } else if (tvUpdate.getText().toString().equals(sInstall)) {
                    // Re-sends the stored path, so the handler runs chmod and opens the installer
                    // again.
                    Message msg = new Message();
                    msg.obj = apkFile.toString();
                    msg.what = msgInstall;
                    handler.sendMessage(msg);
                }
                break;
            case R.id.activity_update_textview_cancle:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back closes this screen for forceUpdate 0 and every stacked activity for forceUpdate 1;
        // any other value leaves the screen open; in all cases the key is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (versionInfo.forceUpdate == 0) {
                this.finish();
            } else if (versionInfo.forceUpdate == 1) {
                ActivityStack.finishAll();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter mirrors a click on the update button but leaves the cancel control as it is.
            if (tvUpdate.getText().toString().equals(sUpdate) || tvUpdate.getText().toString().equals(sRetry)) {
                tvUpdate.setEnabled(false);
                downloadApk();
            } else if (tvUpdate.getText().toString().equals(sInstall)) {
                Message msg = new Message();
                msg.obj = apkFile.toString();
                msg.what = msgInstall;
                handler.sendMessage(msg);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
