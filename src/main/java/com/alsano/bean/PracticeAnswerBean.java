/*
 * Holds one answer option's text and an isAnswer flag.
 */
package com.alsano.bean;

public class PracticeAnswerBean {

    //正确答案
    public int isAnswer;
    public String content;

}
