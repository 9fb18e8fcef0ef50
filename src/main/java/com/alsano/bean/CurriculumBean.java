/*
 * Holds one course entry with its original and current prices and an isBuy flag.
 */
package com.alsano.bean;

/*
* 用于记录详细课程的课堂数据，和课程一般一一对应。
* */
public class CurriculumBean {
    public int id;
    public String name;

    public float originalPrice;
    public float currentPrice;

    public String image;

    //0未购买，1购买
    public int isBuy;
}
