/*
 * Wraps practice data in its own nested result whose status is a String.
 */
package com.alsano.bean;

public class PracticeBean {

    public ResultBean result;

    public class ResultBean {
        public String message;
        public String status;
        public PracticeDataBean data;
    }
}
