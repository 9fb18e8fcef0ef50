package com.alsano.bean;

import java.util.List;

/**
 * Holds a score, a grade, ranking lists and a rank that starts at 20.
 */
public class PersonalInfoBean extends ResultBean {
    public float score;
    public int currentRank = 20;
    public int grade;
    public List<RankBean> rank;
    public List<SituationBean> situation;
}
