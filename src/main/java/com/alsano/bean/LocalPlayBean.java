/*
 * Holds a local play position that starts at lesson 1, section 0 and time 0.
 */
package com.alsano.bean;

/**
 * 本地播放记录
 */

public class LocalPlayBean {
    public int indexLesson = 1;
    public int indexSection = 0;
    public int playTime;
}
