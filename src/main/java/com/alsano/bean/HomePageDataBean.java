package com.alsano.bean;

/**
 * Home page data.
 */
public class HomePageDataBean {
}
