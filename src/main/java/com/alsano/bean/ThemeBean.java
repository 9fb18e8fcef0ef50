/*
 * Holds one theme record with images, a description, a background and a sort order.
 */
package com.alsano.bean;

/**
 * 实现专题主题
 */
public class ThemeBean extends ResultBean {

    public DataBean data;

    /**
     * Has the same fields as ListThemesBean's nested record, but here data is a single object
     * rather than a list.
     */
    public class DataBean {
        public int id;
        public String name;
        public String litimg;
        public String qimg;
        public String desc;
        public String background;
        public String lessonImg;
        public String cover;
        public int sort;
    }

}
