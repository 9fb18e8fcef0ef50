/*
 * Holds binding fields like BindBean, but here isBinding is a String, not an int.
 */
package com.alsano.bean;

public class NewsBean extends ResultBean{

    public class Data{
        public String isBinding;
        public String message;
        public String parentalControl;
    }

    public Data data;
}
