/*
 * Holds a list of red-packet records, each with money, time and a flag.
 */
package com.alsano.bean;

import java.util.List;

public class RedBagNotesBean extends ResultBean {

    public List<DataBean> data;

    public class DataBean {
        public int money;
        public String time;
        public int flag;
    }
}
