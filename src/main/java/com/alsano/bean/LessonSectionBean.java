/*
 * Holds a list of section records as the data of a shared result.
 */
package com.alsano.bean;

import java.util.List;

public class LessonSectionBean extends ResultBean {

    public List<PeriodBean> data;
}
