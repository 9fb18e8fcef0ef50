/*
 * Holds a wallet amount as an int inside the data of a shared result.
 */
package com.alsano.bean;

/**
 * 获取红包信息钱包金额的回参的Bean
 */


public class WalletBagBean extends ResultBean {

    public DataBean data;

    public class DataBean {
        public int money;
    }
}
