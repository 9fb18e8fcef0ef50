/*
 * Holds one binding-status result; getQR gives a non-null parentalControl string.
 */
package com.alsano.bean;

/**
 * 微信关注状态
 */

public class BindBean extends ResultBean {
    public class Data{
        public int isBinding;
        public String message;
        public String parentalControl;

        /**
         * Never returns null: a null parentalControl is replaced with "" and stored back, so later
         * direct reads of the field also see "".
         */
        public String getQR(){
            if(parentalControl == null)
                parentalControl = "";
            return parentalControl;
        }
    }

    public Data data;
}
