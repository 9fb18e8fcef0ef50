package com.alsano.bean;

/**
 * Book index info: name, completion and purchase id.
 */
public class BookIndexDataBean {

    // 无购买记录时 ub 保持 -1
    public int ub = -1;
    public String bookName;
    public int completion;
}
