/*
 * Holds version info: a number, a force-update flag, an address and a description.
 */
package com.alsano.bean;

public class VersionBean{
    public int version;
    public int forceUpdate;
    public String url;
    public String desc;

    public String getDesc(){
        return desc;
    }
}
