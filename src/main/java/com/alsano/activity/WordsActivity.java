/*
 * Hosts the word practice as a sequence of fragments in one container, switching them on EventBus
 * events. It starts with ReadyFragment, and PracticeFragment follows when the countdown ends. A
 * practice result shows DoneFragment with the score, a finished test shows TestDoneFragment, and a
 * relearn request starts over at ReadyFragment.
 */
package com.alsano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alsano.bean.EventBean;
import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;
import com.quarevex.words.DoneFragment;
import com.quarevex.words.PracticeFragment;
import com.quarevex.words.ReadyFragment;
import com.quarevex.words.TestDoneFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单词练习页: hosts the ready countdown, the practice, the score and the test end. The fragments
 * read their arguments from this activity's intent.
 */
public class WordsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEventBus();
        setContentView(R.layout.activity_words);
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {
        showFragment(new ReadyFragment());
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment was in the container, so only one step is shown at a
        // time. commitAllowingStateLoss lets the switch happen even after the activity's state was
        // saved; the switch is then lost if that state is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_words_layout_container, fragment)
                .commitAllowingStateLoss();
    }

    //总线事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBean event) {
        // Runs on the main thread because of ThreadMode.MAIN, so the fragment transactions happen
        // there. Events with any other cmd are ignored.
        if (event.cmd == EventBean.CMD_Page_WordsReady) {
            //倒计时结束,开始练习
            showFragment(new PracticeFragment());
        } else if (event.cmd == EventBean.CMD_ExercisResult) {
            //练习完成,显示成绩
            DoneFragment doneFragment = new DoneFragment();
            // The score text is handed to the fragment before it is attached.
            doneFragment.setScoreText(event.sMsg);
            showFragment(doneFragment);
        } else if (event.cmd == EventBean.CMD_Page_WordsTest) {
            //测试完成
            showFragment(new TestDoneFragment());
        } else if (event.cmd == EventBean.CMD_Page_WordsLearn) {
            //重新学习
            showFragment(new ReadyFragment());
        }
    }
}
