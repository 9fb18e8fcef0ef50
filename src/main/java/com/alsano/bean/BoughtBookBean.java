/*
 * Wraps the list of bought book entries two levels down: result, then data, then course.
 */
package com.alsano.bean;

import java.util.List;

/**
 * 返回客户购买的书籍
 */

public class BoughtBookBean{

    public ResultBean result;

    public class ResultBean {
        public String message;
        public String status;
        public DataBean data;

        public class DataBean {
            public List<BoughtBookItemBean> course;
        }
    }
}
