/*
 * Holds a list of past tests, each with correct and mistake counts, time used and score.
 */
package com.alsano.bean;

import java.util.List;

/**
 * 考试列表
 */

public class TestNotesBean extends ResultBean {
    /**
     * The time field is a String, while usedTime is an int count.
     */
    public class DataBean {
        public int correctNum;
        public int mistakeNum;
        public String time;
        public int usedTime;
        public int score;
    }

    public List<DataBean> data;

}
