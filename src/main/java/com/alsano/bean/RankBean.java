/*
 * Holds one ranking row of name, score text, sort order, test time and averages.
 */
package com.alsano.bean;

public class RankBean {

    public String name;
    public String scroeShow;
    public int sort;
    public int testTime;
    public int avgScore;
    public int res;
}
