package com.alsano.bean;

/**
 * The user in a login status answer.
 */
public class LoginUserBean {
}
