/*
 * Holds a list of wrong-answer details, each with answer, content, translation, status and type.
 */
package com.alsano.bean;

import java.util.List;

/**
 * 展示错题详细
 */

public class TestDetailBean extends ResultBean {
    /**
     * The status here belongs to each detail entry and is separate from the inherited status.
     */
    public class DataBean {
        public String answer;
        public String content;
        public String translate;
        public int status;
        public int type;
    }

    public List<DataBean> data;
}
