/*
 * Holds a purchase result of video addresses, a register QR code string and an advert image
 * address.
 */
package com.alsano.bean;

public class BuyQRBean extends ResultBean {
    public class Data{

        //课前说明
        public String beforeLessonVideo;
        public String registerQRCode;
        public String learnGuideVideo;
        //广告图片
        public String advertisingGif;
    }

    public Data data;
}
