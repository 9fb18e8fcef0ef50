/*
 * Groups a course, its lectures and an advert result into one lesson-page payload.
 */
package com.alsano.bean;

import java.util.List;

public class LessonPageDataBean {
    public LessonPageCourseBean course;
    public List<LessonPageLectureBean> lectures;
    public AdvertBean advert;
}
