/*
 * Holds a list of level entries as the data of a shared result.
 */
package com.alsano.bean;

import java.util.List;

public class LevelsBean extends ResultBean{

    public List<LevelBean> data;
}
