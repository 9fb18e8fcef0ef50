/*
 * Wraps a book-category payload in its own nested result.
 */
package com.alsano.bean;

public class BookClassifyBean {

    public ResultBean result;

    /**
     * Hides the package-level ResultBean inside this class, and status here is a String rather
     * than an int.
     */
    public class ResultBean {
        public String message;
        public String status;
        public BookClassifyDataBean data;
    }
}
