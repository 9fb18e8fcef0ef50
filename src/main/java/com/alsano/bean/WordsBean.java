/*
 * Holds one word's text, phonetic text, sound, translation, example sentence and four string
 * answer options.
 */
package com.alsano.bean;

public class WordsBean {
    public String content;
    /**
     * 0未添加 1已添加
     */
    public int type = 1;


    /**
     * Declared as Object, so its type is known only at runtime and callers must check it before
     * casting.
     */
    public Object statu;


    public String id;
    public String name;
    public String speeach;

    public String interest;


    // 音标
    public String phonetic;
    //语音
    public String vroot;

    public String translate;


    public String answer;
    public String answerA;
    public String answerB;
    public String answerC;
    public String answerD;


    public String sentence;
    public String soundUrl;

}
