/*
 * Wraps a book-detail payload in its own nested result whose status is a String.
 */
package com.alsano.bean;

public class BookDetailBean {

    public ResultBean result;

    public class ResultBean {
        public String message;
        public String status;
        public BookDetailDataBean data;
    }
}
