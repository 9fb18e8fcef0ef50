/*
 * Holds before-and-after score comparisons, each with a score, a current rank and a ranking list.
 */
package com.alsano.bean;

import java.util.List;

/**
 * 对比历史成绩
 */

public class CompareBean extends ResultBean {

    /**
     * Sits at top level beside the inherited message and status rather than inside a data wrapper.
     */
    public List<PretestDataBean> pretestData;

    public class PretestDataBean {
        //beforeAfter = 1 标识练习之前的数据
        public int beforeAfter;
        public int currentRank;
        public int score;
        public List<RankBean> rank;
    }
}
