/*
 * Wraps a book-index payload in its own nested result whose status is a String.
 */
package com.alsano.bean;

public class BookIndexBean {

    public ResultBean result;

    public class ResultBean {
        public String message;
        public String status;
        public BookIndexDataBean data;
    }
}
