/*
 * Holds a list of course entries as the data of a shared result.
 */
package com.alsano.bean;

import java.util.List;

public class HomeLessonBean extends ResultBean{

    public List<CurriculumBean> data;

}
