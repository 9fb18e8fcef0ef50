/*
 * Wraps home-page data in its own nested result whose status is a String.
 */
package com.alsano.bean;

/**
 * 首页信息
 */

public class HomePageBean {

    public ResultBean result;

    public class ResultBean{

        public HomePageDataBean data;

        public String status;

        public String message;
    }




}
