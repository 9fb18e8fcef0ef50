/*
 * Shows the result screen after a word test and drives the optional red-packet flow. initWidget
 * turns the score string into a score, a message, a star image and a button set. initData reads
 * the period and activity extras from the host Intent, and for a passing score by a type 1 login
 * it starts the wallet request. The three request methods post forms through OkHttp with the
 * stored access token and hand each outcome to one Handler as a message: its what selects the
 * branch and its obj carries the raw response text or null. A good wallet reply leads on to the QR
 * request, the deposit request starts from a button, and clicks post EventBus events and may
 * finish the host activity.
 */
package com.quarevex.words;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.alsano.bean.AuthBean;
import com.alsano.bean.EventBean;
import com.alsano.bean.LoginStatus;
import com.alsano.bean.PeriodBean;
import com.alsano.bean.RedBagBean;
import com.alsano.bean.WalletBagBean;
import com.alsano.device.Logger;
import com.alsano.device.LayoutScaler;
import com.alsano.device.SoundPlayer;
import com.alsano.data.UserDataManager;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;

/**
 * setScoreText must be called before initWidget, and initWidget before initData, since initData
 * reads the score that initWidget parses.
 */
public class DoneFragment extends BaseFragment {

    // 信息显示
    // 成绩显示
    @BindView(R.id.fragment_words_done_imageview_star)
    ImageView ivStar;
    @BindView(R.id.fragment_words_done_layout_colourbar)
    RelativeLayout layoutColorBar;
    @BindView(R.id.fragment_words_done_textview_score)
    TextView tvScore;
    @BindView(R.id.fragment_words_done_textview_testresult)
    TextView tvTestResult;
    /**
     * Raw score handed in by setScoreText; initWidget parses it with Integer.parseInt, so it must
     * hold only an integer or that call throws.
     */
    private String scoreText;
    /**
     * Parsed score; it stays 0 until initWidget runs, and initData tests it against 60.
     */
    private int score;

    // 二维码信息
    @BindView(R.id.fragment_words_done_layout_qr)
    LinearLayout layoutQr;
    @BindView(R.id.fragment_words_done_imageview_qr)
    ImageView ivQR;
    @BindView(R.id.fragment_words_done_imageview_qrcover)
    ImageView ivQRCover;


    // 控制按钮
    @BindView(R.id.fragment_words_done_textview_redo)
    TextView tvRedo;
    @BindView(R.id.fragment_words_done_textview_next)
    TextView tvNext;
    @BindView(R.id.fragment_words_done_textview_finishtest)
    TextView tvFinish;


    // 小额红包的信息
    @BindView(R.id.fragment_words_done_textview_redbag)
    TextView tvRedBag;

    @BindView(R.id.fragment_words_done_textview_redbag_layout)
    LinearLayout layoutRedBag;
    @BindView(R.id.fragment_words_done_textview_redbag_get)
    TextView tvRedBagGet;
    @BindView(R.id.fragment_words_done_textview_redbag_save)
    TextView tvRedBagSave;
    @BindView(R.id.fragment_words_done_textview_redbag_money)
    TextView tvRedBagMoney;
    @BindView(R.id.fragment_words_done_imageview_redbag_saved)
    ImageView ivRedBagSaved;
    @BindView(R.id.fragment_words_done_textview_redbag_toget)
    TextView tvRedBagToGet;

    // 钱包余额
    private String activityDesc;
    /**
     * Period parsed in initData from the Activity_Intent extra; MSG_DEPOSIT reads its
     * redPacketMoney, and it stays null if the parse throws.
     */
    private PeriodBean period;
    /**
     * Last wallet reply parsed by MSG_WALLET_MONEY, kept even when its status is not 2000;
     * MSG_DEPOSIT reads its balance from here.
     */
    private WalletBagBean walletBag;

    /**
     * Message codes for the handler; each request method sends its own code, either with the
     * response text in obj or as an empty retry message.
     */
    private final int MSG_WALLET_MONEY = 0;
    private final int MSG_RED_PACKET_QR = 1;
    private final int MSG_DEPOSIT = 2;
    /**
     * Receives every request outcome on the thread that created it, so the OkHttp callback thread
     * never touches views. A null obj means the call failed or had no body, and the branch
     * re-issues its request; a parsed reply with status 2000 updates the views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message once the activity is gone or its fragment manager is destroyed;
            // since retries also pass through here, this is what ends a retry chain.
            if (getActivity() == null || getActivity().getSupportFragmentManager().isDestroyed()) {
                Logger.debug(TAG, "页面已销毁");
                return;
            }
            switch (msg.what) {
                case MSG_WALLET_MONEY:
                    // A null obj comes from onFailure, which sends at once, or from an empty body;
                    // the balance is requested again straight away.
                    if (msg.obj != null) {
                        walletBag = JSON.parseObject(msg.obj.toString(), WalletBagBean.class);
                        // Status 2000 is the success code; any other reply, or one that parses to
                        // null, waits 5000 ms and comes back as an empty message that re-requests
                        // the balance.
                        if (walletBag != null && walletBag.status == 2000) {
                            String[] array = {"红包存款", "元"};
                            // Example: money 12.5 gives "红包存款12.5元", 9 chars long; the spans run
                            // from 4 to 8, so only "12.5" turns red, bold and 14 dp.
                            String text = array[0] + walletBag.data.money + array[1];
                            SpannableString spanText = new SpannableString(text);
                            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), array[0].length(), text.length() - array[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanText.setSpan(new StyleSpan(Typeface.BOLD), array[0].length(), text.length() - array[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spanText.setSpan(new AbsoluteSizeSpan(new LayoutScaler().dpToPx(14.0F)), array[0].length(), text.length() - array[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvRedBagMoney.setText(spanText);

                            // The QR request starts only after a good balance reply, so the
                            // balance is on screen before the QR state is decided.
                            requestRedPacketQrcode();
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_WALLET_MONEY, 5000);
                        }
                    } else {
                        requestWalletMoney(activityDesc);
                    }
                    break;
                case MSG_RED_PACKET_QR:
                    // A failed QR call arrives here as an empty message 2000 ms later and is
                    // requested again; a reply with any other status is dropped without a retry.
                    if (msg.obj != null) {
                        RedBagBean redBag = JSON.parseObject(msg.obj.toString(), RedBagBean.class);
                        if (redBag != null && redBag.status == 2000) {
                            // flag 0 hides the whole QR block; 1 loads the QR image from the
                            // returned address and shows the red-packet controls; 2 and 3 both
                            // show the cover image and hide those controls. Any other flag shows
                            // the block and leaves the cover and controls as they were.
                            if (redBag.data.flag == 0) {
                                layoutQr.setVisibility(View.GONE);
                            } else {
                                layoutQr.setVisibility(View.VISIBLE);
                                if (redBag.data.flag == 1) {
                                    Glide.with(getActivity()).load(redBag.data.qrcode).into(ivQR);
                                    ivQRCover.setVisibility(View.GONE);
                                    layoutRedBag.setVisibility(View.VISIBLE);
                                } else if (redBag.data.flag == 2) {
                                    ivQRCover.setVisibility(View.VISIBLE);
                                    layoutRedBag.setVisibility(View.GONE);
                                } else if (redBag.data.flag == 3) {
                                    ivQRCover.setVisibility(View.VISIBLE);
                                    layoutRedBag.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        requestRedPacketQrcode();
                    }
                    break;
                case MSG_DEPOSIT:
                    if (msg.obj != null) {
                        RedBagBean redBag = JSON.parseObject(msg.obj.toString(), RedBagBean.class);
                        if (redBag != null && redBag.status == 2000) {
                            // Only flag 1 counts as a finished deposit. It swaps the get and save
                            // buttons for the saved image and rebuilds the amount line from
                            // walletBag.data.money + period.redPacketMoney with the same span
                            // layout. This reads walletBag and period, so the balance reply and
                            // initData must come first.
                            if (redBag.data.flag == 1) {
                                tvRedBagGet.setVisibility(View.GONE);
                                tvRedBagSave.setVisibility(View.GONE);
                                ivRedBagSaved.setVisibility(View.VISIBLE);

                                String[] array = {"红包存款", "元"};
                                String text = array[0] + (walletBag.data.money + period.redPacketMoney) + array[1];
                                SpannableString spanText = new SpannableString(text);
                                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), array[0].length(), text.length() - array[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spanText.setSpan(new StyleSpan(Typeface.BOLD), array[0].length(), text.length() - array[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spanText.setSpan(new AbsoluteSizeSpan(new LayoutScaler().dpToPx(14.0F)), array[0].length(), text.length() - array[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvRedBagMoney.setText(spanText);
                                tvRedBagToGet.setVisibility(View.VISIBLE);

                                // Puts focus back on the next button once the deposit controls are
                                // gone.
                                tvNext.requestFocus();
                            }
                        }
                    } else {
                        // A failed deposit call comes back here after 2000 ms and is posted again.
                        requestDeposit();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must be called before initWidget, which parses this text.
     */
    public void setScoreText(String text) {
        scoreText = text;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_words_done, container, false);
    }

    /**
     * Reads Activity_Desc and Activity_Intent from the host Intent and writes the red-packet
     * prompt. For a score of 60 or more, with a type 1 login and a non-null Activity_Desc, it
     * requests the wallet balance, which starts the handler chain.
     */
    @Override
    public void initData() {
        if (getActivity() != null) {
            try {
                activityDesc = getActivity().getIntent().getStringExtra("Activity_Desc");
                period = JSON.parseObject(getActivity().getIntent().getStringExtra("Activity_Intent"), PeriodBean.class);

                // Example: redPacketMoney 5 gives an 11-char text; the 7-char prefix and 3-char
                // suffix leave a span from 7 to 8, so only "5" is bold and 18 dp.
                String[] array = {"微信扫码 领取", "元红包"};
                String text = array[0] + period.redPacketMoney + array[1];
                SpannableString spanText = new SpannableString(text);
                int firstLength = array[0].length();
                int lastLength = array[1].length();
                spanText.setSpan(new StyleSpan(Typeface.BOLD), firstLength, text.length() - lastLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new AbsoluteSizeSpan(new LayoutScaler().dpToPx(18.0F)), firstLength, text.length() - lastLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvRedBag.setText(spanText);

            } catch (Exception e) {
                // A parse failure is only logged; period then stays null, and activityDesc keeps
                // whatever value was already read.
                Logger.error(TAG, e);
            }

            LoginStatus.Data loginData = UserDataManager.getInstance().getLoginData();
            // score is set in initWidget, so this test passes only if initWidget has already run.
            if (score >= 60) {
                if (loginData != null && loginData.type == 1) {
                    if (activityDesc != null) {
                        requestWalletMoney(activityDesc);
                    }
                }
            }
        }
    }

    @Override
    public void initWidget(View rootView) {
        // Score bands: 100, 90 to 99, 70 to 89 and 60 to 69 get the continue label, while 20 to 59
        // and anything below 20 get the retry label that onClick compares against.
        score = Integer.parseInt(scoreText);
        tvScore.setText(String.valueOf(score));
        if (score == 100) {
            tvTestResult.setText("大吉大利,今晚吃鸡");
            tvNext.setText("继续学习");
        } else if (score >= 90) {
            // Example: a score of 93 shows a gap of 100 - 93 = 7 points.
            tvTestResult.setText("加把劲儿!你离满分只差" + (100 - score) + "分");
            tvNext.setText("继续学习");
        } else if (score >= 70) {
            tvTestResult.setText("还不错哦!我在王者峡谷等你");
            tvNext.setText("继续学习");
        } else if (score >= 60) {
            tvTestResult.setText("好险!差点团灭");
            tvNext.setText("继续学习");
        } else if (score >= 20) {
            tvTestResult.setText("你是敌方派来的奸细吗？");
            tvNext.setText("重新学习");
        } else {
            tvTestResult.setText("我猜你肯定是在乱选了,防守别出高地");
            tvNext.setText("重新学习");
        }

        // Uses 60 as the pass mark, the same line that picks the labels and gates the red-packet
        // requests.
        SoundPlayer.getInstance().playPracticeSound(getActivity(), score >= 60);

        // 显示星级
        layoutColorBar.setVisibility(View.INVISIBLE);
        if (score >= 100) {
            layoutColorBar.setVisibility(View.VISIBLE);
            ivStar.setImageResource(R.drawable.ic_star_90);
        } else if (score >= 90) {
            ivStar.setImageResource(R.drawable.ic_star_80);
        } else if (score >= 80) {
            ivStar.setImageResource(R.drawable.ic_star_70);
        } else if (score >= 70) {
            ivStar.setImageResource(R.drawable.ic_star_60);
        } else if (score >= 60) {
            ivStar.setImageResource(R.drawable.ic_star_50);
        } else if (score >= 50) {
            ivStar.setImageResource(R.drawable.ic_star_40);
        } else if (score >= 40) {
            ivStar.setImageResource(R.drawable.ic_star_30);
        } else if (score >= 30) {
            ivStar.setImageResource(R.drawable.ic_star_20);
        } else if (score >= 20) {
            ivStar.setImageResource(R.drawable.ic_star_10);
        } else if (score >= 10) {
            ivStar.setImageResource(R.drawable.ic_star_0);
        } else {
            ivStar.setImageResource(R.drawable.ic_star_00);
        }


        if (getActivity() != null) {
            String activityParams = getActivity().getIntent().getStringExtra("Activity_Params");
            // An Activity_Params extra switches to a lone finish button; without it, redo and next
            // are shown. Focus goes to the finish button or the next button accordingly.
            if (activityParams != null) {
                tvFinish.setVisibility(View.VISIBLE);
                tvRedo.setVisibility(View.GONE);
                tvNext.setVisibility(View.GONE);

                tvFinish.requestFocus();
            } else {
                tvFinish.setVisibility(View.GONE);
                tvRedo.setVisibility(View.VISIBLE);
                tvNext.setVisibility(View.VISIBLE);

                tvNext.requestFocus();
            }
        }
    }

    @OnClick({R.id.fragment_words_done_textview_next, R.id.fragment_words_done_textview_redo, R.id.fragment_words_done_textview_finishtest
            , R.id.fragment_words_done_textview_redbag_get, R.id.fragment_words_done_textview_redbag_save})
    public void onClick(View view) {
        // One handler for all five bound buttons, told apart by view id.
        switch (view.getId()) {
            case R.id.fragment_words_done_textview_redo: {
                // Posts the relearn event and leaves the activity open.
                EventBus.getDefault().post(new EventBean(EventBean.CMD_Page_WordsLearn));
                break;
            }
            case R.id.fragment_words_done_textview_next: {
                TextView textView = (TextView) view;
                // The label set by initWidget decides the event argument: the retry label sends 0
                // and any other label sends 1. Activity_Desc equal to "1" picks the primary event,
                // while any other value, null included, picks the other one. Activity_Index
                // defaults to -1 when absent, and the activity finishes after the post.
                String textName = textView.getText().toString();
                if (getActivity() != null) {
                    int index = getActivity().getIntent().getIntExtra("Activity_Index", -1);

                    String activityDesc = getActivity().getIntent().getStringExtra("Activity_Desc");
                    if (!"1".equals(activityDesc)) {
                        if (textName.equals("重新学习")) {
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_NotPrimaryNextSection, 0, index));
                        } else {
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_NotPrimaryNextSection, 1, index));
                        }
                    } else {
                        if (textName.equals("重新学习")) {
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_PrimaryNextSection, 0, index));
                        } else {
                            EventBus.getDefault().post(new EventBean(EventBean.CMD_PrimaryNextSection, 1, index));
                        }
                    }


                    getActivity().finish();
                }

                break;
            }
            case R.id.fragment_words_done_textview_finishtest: {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            }
            case R.id.fragment_words_done_textview_redbag_save: {
                // The outcome is handled in the MSG_DEPOSIT branch.
                requestDeposit();
                break;
            }
            case R.id.fragment_words_done_textview_redbag_get: {
                // Hides the red-packet controls and reveals the QR image.
                layoutRedBag.setVisibility(View.GONE);
                ivQR.setVisibility(View.VISIBLE);

                tvNext.requestFocus();
                break;
            }
            default:
                break;
        }
    }

    // ////////////////////////////////////////////////////////////
    // 获取小额红包
    // ////////////////////////////////////////////////////////////

    /**
     * 获取小额红包的二维码信息
     */
    private void requestRedPacketQrcode() {
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://203.0.113.10/operation/redPacketQrcode");
        PeriodBean period = null;
        try {
            period = JSON.parseObject(getActivity().getIntent().getStringExtra("Activity_Intent"), PeriodBean.class);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        // Without a parsed period, or with id 0, nothing is sent and no message is posted, so no
        // retry follows. Otherwise periodId and type 1 go out as a form.
        if (period == null || period.id == 0) {
            return;
        }
        FormBody requestBody = new FormBody.Builder()
                .add("periodId", String.valueOf(period.id))
                .add("type", String.valueOf(1))
                .build();

        builder.post(requestBody);
        // The auth object stored under Local1_Auth supplies the accessToken header.
        AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
        builder.addHeader("accessToken", authBean.data.accessToken);
        Request request = builder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure, an empty MSG_RED_PACKET_QR is sent after 2000 ms, and the
                // handler treats it as a retry.
                handler.sendEmptyMessageDelayed(MSG_RED_PACKET_QR, 2000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body text is read on the callback thread and passed as obj; a missing body
                // leaves obj null, which the handler treats as a failure. Only the status field
                // inside the JSON is checked, never the HTTP code.
                Message msg = new Message();
                msg.what = MSG_RED_PACKET_QR;

                ResponseBody body = response.body();
                if (body != null) {
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 存钱
     */
    private void requestDeposit() {
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://203.0.113.10/operation/deposit");

        PeriodBean period = null;
        try {
            period = JSON.parseObject(getActivity().getIntent().getStringExtra("Activity_Intent"), PeriodBean.class);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        // Without a period id nothing is sent, so the save button then has no visible effect.
        if (period == null || period.id == 0) {
            return;
        }
        FormBody requestBody = new FormBody.Builder()
                .add("periodId", String.valueOf(period.id))
                .build();

        builder.post(requestBody);
        AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);
        builder.addHeader("accessToken", authBean.data.accessToken);
        Request request = builder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed deposit call is retried through the handler after 2000 ms.
                handler.sendEmptyMessageDelayed(MSG_DEPOSIT, 2000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = MSG_DEPOSIT;

                // The body text goes to the MSG_DEPOSIT branch, and a missing body is treated like
                // a failure.
                ResponseBody body = response.body();
                if (body != null) {
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 获取钱包余额，成功后再获取小额红包的二维码信息
     */
    private void requestWalletMoney(String sign) {
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("https://203.0.113.10/personal/walletMoney");
        AuthBean authBean = getByPreferences("Local1_Auth", AuthBean.class);

        // The form has no fields; only the accessToken header is added.
        FormBody requestBody = new FormBody.Builder().build();

        builder.post(requestBody);
        builder.addHeader("accessToken", authBean.data.accessToken);
        Request request = builder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the other two requests, a failure here is reported without delay, so the
                // handler re-requests the balance immediately.
                handler.sendEmptyMessage(MSG_WALLET_MONEY);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.what = MSG_WALLET_MONEY;

                ResponseBody body = response.body();
                if (body != null) {
                    // A missing body leaves obj null, and the handler treats that as a failure and
                    // re-requests.
                    msg.obj = body.string();
                }
                handler.sendMessage(msg);
            }
        });
    }
}
