/*
 * Holds one advert result, extending the shared message/status fields with a nested record of
 * lesson texts, a title image and untyped title and location values.
 */
package com.alsano.bean;

public class AdvertBean extends ResultBean{
    public class Data {

        //课前说明
        public String beforeLesson;
        //文件类型
        public int type;
        public String learnGuide;
        //内容
        public String content;

        public String titleImg;
        public Object title;
        public Object location;

        /**
         * True only when learnGuide is non-null and non-empty; for example, "" gives false and "x"
         * gives true.
         */
        public boolean isValidVideo(){
            return learnGuide != null && learnGuide.length() != 0;
        }
    }

    public Data data;
}
