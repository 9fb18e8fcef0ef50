/*
 * Pairs a list of course ids with a user record.
 */
package com.alsano.bean;

import java.util.List;

public class LoginStatusDataBean {
    public List<Integer> userCourses;

    public LoginUserBean user;
}
