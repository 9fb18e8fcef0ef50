/*
 * Runs the launch screen. It authenticates the device, stores the reply, and opens UpdateActivity
 * when the server reports a newer version; otherwise it shows the saved cover with a countdown to
 * HomeActivity, or a cover selector. Each OkHttp callback posts its raw JSON body to the handler,
 * which parses it on the main thread. A message with no body means "repeat the request", and this
 * drives the 3 and 5 second retry loops. loadTheme and loadThemes read the stored auth token, so
 * they only run after a successful authentication; a picked cover arrives as an event that loads
 * its theme, and storing that theme starts the countdown.
 */
package com.alsano.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.alsano.adapter.CoverAdapter;
import com.alsano.bean.AuthBean;
import com.alsano.bean.EventBean;
import com.alsano.bean.ListThemesBean;
import com.alsano.bean.ThemeBean;
import com.alsano.helper.AppInitHelper;
import com.alsano.data.StatusMessages;
import com.alsano.device.DeviceInfo;
import com.alsano.device.LayoutScaler;
import com.alsano.device.Logger;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;
import com.alsano.widget.RecyclerDivider;
import com.alsano.widget.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseActivity {

    @BindView(R.id.activity_welcome_imageview_background) ImageView ivBackground;
    @BindView(R.id.activit_welcome_textview_timer) TextView tvTimer;
    @BindView(R.id.activity_welcome_layout_selector) LinearLayout layoutSelector;
    @BindView(R.id.activity_welcome_recyclerview_cover) RecyclerView rvCover;
    /**
     * The same list instance is given to coverAdapter in initData and is refilled in place when
     * the theme list arrives.
     */
    private List<ListThemesBean.DataBean> themes;
    private CoverAdapter coverAdapter;

    /**
     * Kept so that a new request can cancel one that is still in flight.
     */
    private Call listThemesCall;
    private Call themeCall;
    /**
     * Handler codes; each one also serves as its own retry trigger when sent without a body.
     */
    private final int msgTimer = 0xff00;
    private final int msgListThemes = 0xff01;
    private final int msgAuth = 0xff02;
    private final int msgTheme = 0xff03;
    /**
     * Set when UpdateActivity is started, so that onResume shows the cover on return.
     */
    private boolean updateOffered;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops replies that arrive after the screen is destroyed.
            if (getSupportFragmentManager().isDestroyed()) {
                Logger.warn(tag, "页面已销毁");
                return;
            }

            switch (msg.what) {
                case msgAuth:
                    // A null payload comes from a failed request or a missing body and simply
                    // repeats authenticate.
                    if (msg.obj == null) {
                        authenticate();
                        break;
                    }

                    AuthBean auth = JSON.parseObject(msg.obj.toString(), AuthBean.class);
                    // 2000 is the only status taken as success; any other status is shown as a
                    // toast, and any failed or unparsable reply retries after 5 s.
                    if (auth == null || auth.status != 2000 || auth.data == null) {
                        if (auth != null)
                            ToastUtil.show(context, StatusMessages.getMessage(auth.status));

                        handler.sendEmptyMessageDelayed(msgAuth, 5000L);
                        break;
                    }

                    // The access token is copied into registToken before the bean is stored under
                    // "Local1_Auth", whose token the theme requests send.
                    auth.data.registToken = auth.data.accessToken;
                    saveToPreferences("Local1_Auth", auth);
                    int versionCode = new DeviceInfo().getVersionCode(context);
                    // For example, installed version code 12 and server version 13 open the update
                    // screen with the version info as JSON; the cover then waits for onResume.
                    if (auth.data.versionInfo != null && versionCode < auth.data.versionInfo.version) {
                        Intent intent = new Intent(context, UpdateActivity.class);
                        intent.putExtra("Activity_Intent", JSON.toJSONString(auth.data.versionInfo));
                        updateOffered = true;
                        startActivity(intent);
                        break;
                    }

                    showCover();
                    break;
                case msgTheme:
                    if (msg.obj == null) {
                        // arg1 and arg2 carry the theme id and type, so a retry repeats the same
                        // theme.
                        loadTheme(msg.arg1, msg.arg2);
                        break;
                    }

                    ThemeBean theme = JSON.parseObject(msg.obj.toString(), ThemeBean.class);
                    if (theme == null || theme.status != 2000) {
                        // A failed reply reposts the same ids without a body after 5 s, and the
                        // branch above turns that into a new loadTheme.
                        handler.sendMessageDelayed(handler.obtainMessage(msgTheme, msg.arg1, msg.arg2), 5000L);
                        break;
                    }

                    // Storing the theme starts the countdown and records the theme id as a string.
                    saveToPreferences("Local_Theme", theme);
                    handler.sendEmptyMessage(msgTimer);
                    saveToPreferences("Local_UploadTheme", String.valueOf(msg.arg1));
                    break;
                case msgListThemes:
                    if (msg.obj == null) {
                        loadThemes();
                        break;
                    }

                    ListThemesBean listThemes = JSON.parseObject(msg.obj.toString(), ListThemesBean.class);
                    if (listThemes == null || listThemes.status != 2000) {
                        handler.sendEmptyMessageDelayed(msgListThemes, 5000L);
                        break;
                    }

                    // Clearing and refilling keeps the adapter's list; a null data field leaves
                    // the grid empty.
                    themes.clear();
                    if (listThemes.data != null)
                        themes.addAll(listThemes.data);
                    coverAdapter.notifyDataSetChanged();
                    break;
                case msgTimer:
                    // Keeps only the digits of the label, so "(9s)进首页" gives 9. Each tick shows
                    // one less and schedules the next in 1 s, and the tick that reads 0 opens
                    // HomeActivity and closes this screen, about 9 s after the first.
                    int timer = Integer.parseInt(tvTimer.getText().toString().replaceAll("[^0-9]", ""));
                    if (timer == 0) {
                        startActivity(new Intent(context, HomeActivity.class));
                        finish();
                        break;
                    }

                    timer--;
                    String text = "(" + timer + "s)进首页";
                    tvTimer.setText(text);
                    handler.sendEmptyMessageDelayed(msgTimer, 1000L);
                    break;
            }
        }
    };
    private final Context context = this;
    private final String tag = getClass().getSimpleName();

    // Copies the bd_etts_* speech assets to external storage
    private void copyTtsAssets() {
        AssetManager assets = getAssets();
        final String[] files;
        List<String> names = new ArrayList<>();
        try {
            files = assets.list("");
            for (String file : files) {
                // Only root asset names starting with "bd_etts_" are copied; if listing fails
                // nothing is copied or recorded, so the next start tries again.
                if (file.startsWith("bd_etts_"))
                    names.add(file);
            }
        } catch (Exception e) {
            return;
        }

        String root = Environment.getExternalStorageDirectory().getPath()
                + "/" + context.getPackageName();
        File folder = new File(root);
        if (!folder.exists())
            folder.mkdirs();
        try {
            for (String name : names) {
                InputStream in = context.getResources().getAssets().open(name);
                File out = new File(root, name);
                FileOutputStream fos = new FileOutputStream(out);
                // Each file is streamed in 4094-byte chunks into a folder named after the package,
                // replacing any earlier copy.
                byte[] inBuff = new byte[4094];
                int len = -1;
                while ((len = in.read(inBuff)) > 0) {
                    fos.write(inBuff, 0, len);
                }
                fos.flush();
                fos.close();
                in.close();
            }
            // The stored marker makes initWidget skip the copy next time; on an IOException the
            // marker is cleared, so the copy is repeated.
            saveToPreferences("Local_TTS", tag);
        } catch (IOException e) {
            Logger.error(tag, e);
            saveToPreferences("Local_TTS", null);
        }
    }

    private void loadTheme(int id, int type) {
        // Cancelling the previous call and removing queued theme messages leaves only the latest
        // choice pending; the cancelled call sees isCanceled and schedules no retry.
        if (themeCall != null && !themeCall.isCanceled())
            themeCall.cancel();
        handler.removeMessages(msgTheme);

        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url("https://203.0.113.10/operation/themeById");
        FormBody.Builder formBuilder = new FormBody.Builder().add("id", String.valueOf(id));
        requestBuilder.post(formBuilder.build());
        AuthBean auth = getByPreferences("Local1_Auth", AuthBean.class);
        // Needs the auth saved by the msgAuth branch; its token goes in the accessToken header.
        requestBuilder.addHeader("accessToken", auth.data.accessToken);
        Request request = requestBuilder.build();
        themeCall = client.newCall(request);
        themeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled())
                    handler.sendMessageDelayed(handler.obtainMessage(msgTheme, id, type), 3000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgTheme;
                msg.arg1 = id;
                msg.arg2 = type;
                ResponseBody body = response.body();
                // The body is read on the OkHttp thread; a reply without a body posts a null
                // payload, which reruns loadTheme.
                if (body != null)
                    msg.obj = body.string();
                handler.sendMessage(msg);
            }
        });
    }

    private void authenticate() {
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url("https://203.0.113.10/login/auth");
        DeviceInfo deviceInfo = new DeviceInfo();
        // Sends device identity, build and screen details and the app version as a form post.
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("imei", deviceInfo.getDeviceId(context))
                .add("imsi", deviceInfo.getDeviceImsi(context))
                .add("name", Build.BRAND)
                .add("type", "0")
                .add("brand", Build.BRAND)
                .add("model", Build.MODEL)
                .add("stbVersion", Build.VERSION.RELEASE)
                .add("model", Build.MODEL)
                .add("mac", deviceInfo.getMacAddress(getApplication()))
                .add("resolution", deviceInfo.getScreenSize(context))
                .add("operator", deviceInfo.getChannelName(context))
                .add("appVersion", deviceInfo.getVersionInfo(context)[0]);
        requestBuilder.post(formBuilder.build());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure re-authenticates after 3 s through an empty msgAuth.
                handler.sendEmptyMessageDelayed(msgAuth, 3000L);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                ResponseBody body = response.body();
                msg.what = msgAuth;
                if (body != null)
                    msg.obj = body.string();
                handler.sendMessage(msg);
            }
        });
    }

    // Themes, then the stored cover and its countdown, or the selector on a first run or while the picked theme is missing
    private void showCover() {
        // The theme list is requested every time, so the selector grid is filled even while the
        // countdown runs.
        loadThemes();
        String cover = getByPreferences("Local_WelcomeCover1");
        // Both the cover choice and a stored theme are needed; if either is missing, the selector
        // is shown instead of the countdown.
        if (cover == null || getByPreferences("Local_Theme") == null) {
            layoutSelector.setVisibility(View.VISIBLE);
        } else {
            // "0" selects the bundled cover_00 image; any other value is passed to Glide as the
            // image source.
            if (cover.equals("0"))
                ivBackground.setImageResource(R.drawable.cover_00);
            else Glide.with(context).load(cover).into(ivBackground);
            handler.sendEmptyMessage(msgTimer);
        }
    }

    private void loadThemes() {
        if (listThemesCall != null && !listThemesCall.isCanceled())
            listThemesCall.cancel();

        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url("https://203.0.113.10/operation/listTheme");
        FormBody.Builder formBuilder = new FormBody.Builder();
        requestBuilder.post(formBuilder.build());
        AuthBean auth = getByPreferences("Local1_Auth", AuthBean.class);
        requestBuilder.addHeader("accessToken", auth.data.accessToken);
        Request request = requestBuilder.build();
        listThemesCall = client.newCall(request);
        listThemesCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure retries after 3 s through an empty msgListThemes.
                handler.sendEmptyMessageDelayed(msgListThemes, 3000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = msgListThemes;
                ResponseBody body = response.body();
                if (body != null)
                    msg.obj = body.string();
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void initData() {
        themes = new ArrayList<>();
        coverAdapter = new CoverAdapter(context, themes);
        // Four columns with 10 dp spacing on every side of each cover; authenticate then starts
        // the whole request chain.
        GridLayoutManager glm = new GridLayoutManager(context, 4);
        rvCover.setLayoutManager(glm);
        int padding = new LayoutScaler().dpToPx(10.0F);
        RecyclerDivider divider = new RecyclerDivider(padding, padding, padding, padding);
        rvCover.addItemDecoration(divider);
        rvCover.setAdapter(coverAdapter);
        authenticate();
    }

    @Override
    protected void initWidget() {
        // The TTS copy only runs while no "Local_TTS" marker is stored.
        if (getByPreferences("Local_TTS") == null)
            copyTtsAssets();
        AppInitHelper.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBean event) {
        // a cover was picked in the selector
        if (event.cmd == EventBean.CMD_Welcome_Cover) {
            // The cover is read back from preferences, not from the event; iMsg and type give the
            // theme to load, and storing it starts the countdown.
            layoutSelector.setVisibility(View.GONE);
            String cover = getByPreferences("Local_WelcomeCover1");
            if (cover.equals("0"))
                ivBackground.setImageResource(R.drawable.cover_00);
            else
                Glide.with(context).load(cover).into(ivBackground);
            loadTheme(event.iMsg, event.type);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back during the countdown returns to the selector: pending ticks are removed, the
            // label is reset to 9 s and the image is cleared. Back while the selector is visible
            // closes the screen.
            if (layoutSelector.getVisibility() != View.VISIBLE) {
                layoutSelector.setVisibility(View.VISIBLE);
                handler.removeMessages(msgTimer);
                tvTimer.setText("(9s)进首页");
                ivBackground.setImageResource(0);
            } else {
                finish();
            }
        } else result = super.onKeyDown(keyCode, event);

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from an update that was not forced and not taken
        if (updateOffered) {
            updateOffered = false;
            showCover();
        }
    }
}
