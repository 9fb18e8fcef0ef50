/*
 * Holds one book entry in a category group, with price and isUserBook as plain ints.
 */
package com.alsano.bean;

public class BookClassifyDataItemBean {
    public int id;
    public String name;
    public String image;
    public String publisher;
    public int price;
    public int isUserBook;
}
