/*
 * Holds one bought book with three image addresses, a type, an advert and a video address.
 */
package com.alsano.bean;

public class BoughtBookItemBean {
    public String name;
    public String simg;
    public String mimg;
    public String limg;
    public int type;
    public String advert;
    public String videoUrl;
}
