/*
 * Holds one level with its original and current prices and an isBuy flag.
 */
package com.alsano.bean;

public class LevelBean {
    public int id;
    public String name;
    //0 未购买 1购买
    public int isBuy;
    public float originalPrice;
    public float currentPrice;

}
