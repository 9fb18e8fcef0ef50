/*
 * Holds a list of theme records, each with images, a description, a background and a sort order.
 */
package com.alsano.bean;

import java.util.List;

public class ListThemesBean extends ResultBean {
    /**
     * Has the same fields as ThemeBean's nested record, but here they come as a list.
     */
    public class DataBean {
        public String background;
        public String desc;
        public int id;
        public String litimg;
        public String name;
        public String qimg;
        public int sort;
        public String cover;
        public String lessonImg;
    }

    public List<DataBean> data;
}
