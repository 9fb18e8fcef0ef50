/*
 * Holds one home-page course with three image sizes, a video address and a buyStatus flag.
 */
package com.alsano.bean;

public class HomePageCoursesBean {

    public String name;
    public String simg;
    public String mimg;
    public String limg;
    public int type;
    public String advert;
    public String videoUrl;

    public int buyStatus;
}
