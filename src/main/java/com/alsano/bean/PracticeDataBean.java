/*
 * Holds the list of practice words.
 */
package com.alsano.bean;

import java.util.List;

public class PracticeDataBean {

    public List<PracticeWordsBean> words;

}
