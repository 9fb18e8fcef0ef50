/*
 * Wraps lesson-page data in its own nested result whose status is a String.
 */
package com.alsano.bean;

/**
 * 详细课程
 */

public class LessonPageBean {

    public ResultBean result;

    public class ResultBean {
        public String message;
        public String status;
        public LessonPageDataBean data;

    }
}
