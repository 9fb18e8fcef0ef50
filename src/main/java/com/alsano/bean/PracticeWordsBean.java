/*
 * Holds one practice word with sound, phonetic text and four answer options, A to D.
 */
package com.alsano.bean;

public class PracticeWordsBean {

    public int id;
    public String word;
    public String soundUrl;
    public PracticeAnswerBean answerA;
    public PracticeAnswerBean answerB;
    public PracticeAnswerBean answerC;
    public PracticeAnswerBean answerD;
    public String phonetic;
}
