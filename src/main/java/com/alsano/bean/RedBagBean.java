package com.alsano.bean;

/**
 * 获取微信红包信息的回参的Bean
 */

public class RedBagBean extends ResultBean {

    /**
     * Red packet status; flag gives the claim state.
     */
    public DataBean data;

    public class DataBean {
        /**
         * qrcode : 红包ID
         * flag : 0->未达到领取条件 1->未领取 2->已领取
         */
        public String qrcode;
        public int flag;
    }


}
