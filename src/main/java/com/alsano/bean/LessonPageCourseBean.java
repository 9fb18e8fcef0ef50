/*
 * Holds one course's details, price, buy state, QR address and video address.
 */
package com.alsano.bean;

public class LessonPageCourseBean {
    /**
     * Defaults to 888 until a value is assigned.
     */
    public int price = 888;
    public int buyStatus;
    public int type;
    public String name;
    //课程简介
    public String des;
    //购买地址
    public String qr;
    public String limg;
    public String simg;
    public String time;
    public String createTime;
    public String courseuuid;
    public String videoUrl;
}
