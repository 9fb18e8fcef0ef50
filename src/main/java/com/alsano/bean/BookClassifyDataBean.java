/*
 * Lists category names beside groups of books, each group with a name, its books and a gradeType.
 */
package com.alsano.bean;

import java.util.List;

public class BookClassifyDataBean {

    public List<String> categorys;
    public List<BookdatasBean> bookdatas;

    public class BookdatasBean {
        public String name;
        public List<BookClassifyDataItemBean> books;
        public int gradeType;
    }
}
