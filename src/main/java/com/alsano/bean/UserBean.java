/*
 * Holds an openId that starts as a fixed value until something assigns it.
 */
package com.alsano.bean;

public class UserBean {

    public String openId = "12345678";
}
