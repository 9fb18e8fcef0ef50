/*
 * Holds one word entry with its speech, translation and sound address.
 */
package com.alsano.bean;

public class BookDetailItemBean {
    public int id;
    public String word;
    public String speech;
    public String translation;
    public String soundUrl;
}
