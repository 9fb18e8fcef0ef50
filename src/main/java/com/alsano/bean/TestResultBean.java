/*
 * Holds one test result: correct and mistake counts, score, suggestion, time and time used.
 */
package com.alsano.bean;

public class TestResultBean extends ResultBean {

    public DataBean data;

    /**
     * The curriculumId here ties the result to one course entry, as CurriculumBean's id does.
     */
    public class DataBean {

        public int correctNum;
        public int curriculumId;
        public int mistakeNum;
        public int score;
        public String suggest;
        public String time;
        public int usedTime;
    }
}
