/*
 * Serves as the base result that other records extend, with a message and an int status.
 */
package com.alsano.bean;

public class ResultBean {

    public String message;
    public int status;

}
