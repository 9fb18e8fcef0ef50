/*
 * Holds a learner's wallet, rank, word counts, scores, ranking list and daily study records.
 */
package com.alsano.bean;

import java.util.List;

public class PersonalDataBean extends ResultBean{

    /**
     * All counts and scores are whole ints, so any fractional value must already be rounded before
     * it is stored here.
     */
    public class DataBean {
        //余额
        public int walletMoney;
        //全国排名
        public int currentRank;
        //全部掌握量
        public int masterWord;
        //错题本
        public int mistakeWord;
        //近一次学习
        public int lastScore;
        //模拟考试平均分
        public int examScore;
        //平均考分
        public int avgScore;
        //平均选择时间
        public int avgTestTime;

        public List<RankBean> rank;

        public List<SituationBean> situation;
    }

    public DataBean data;


}
