/*
 * Holds a section's score, rank, ranking list and study records.
 */
package com.alsano.bean;

import java.util.List;

public class SectionDetailBean extends ResultBean {
    public int currentRank;
    public int score;
    public List<RankBean> rank;
    public List<SituationBean> situation;
}
