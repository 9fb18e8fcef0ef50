/*
 * Holds a book's word list together with bo, buid and a study-status flag.
 */
package com.alsano.bean;

import java.util.List;

public class BookDetailDataBean {
    public int bo;
    public int studyStatus;//0表示未学习 还有1表示已经学习

    public List<BookDetailItemBean> words;
    public int buid;
}
