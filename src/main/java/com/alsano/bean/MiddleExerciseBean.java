/*
 * Holds a list of word exercise records as the data of a shared result.
 */
package com.alsano.bean;

import java.util.List;

public class MiddleExerciseBean extends ResultBean{

    public List<WordsBean> data;

}
