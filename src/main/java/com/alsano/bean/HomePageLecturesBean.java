/*
 * Holds one lecture card; getImg turns a relative image path into a full address.
 */
package com.alsano.bean;

/**
 * 家长学堂/讲座模块实体类
 */

public class HomePageLecturesBean {
    //讲座图片
    public String img;
    /**
     * Starts with a host string that stays in place until something assigns name.
     */
    public String name = "www.coursehost.example";
    public String buy_url;
    public float price;
    public String videoUrl;


    public String getImg() {
        //若讲座图片使用相对路径，则在前面添加主机地址
        if (img != null && !img.startsWith("http")) {
            return "http://www.coursehost.example" + img;
        } else {
            return img;
        }

    }

    //判断是否是占位元素
    public boolean isPlaceHolder;
    //购买状况 ：buyStatus 0/1 分别表示未购买/购买
    public int buyStatus;
}
