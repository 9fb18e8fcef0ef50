/*
 * Carries one command code and whichever payload fields its constructor fills; every constructor
 * sets cmd, and each overload fills a different set of fields. Readers switch on cmd and read only
 * the payload that overload filled, so the other fields stay at their defaults: null for
 * references, 0 for ints, and -1 for iMsg.
 */
package com.alsano.bean;

import java.util.List;

public class EventBean {

    /**
     * The values are hexadecimal literals, so 0x0010 is 16 and 0x0015 is 21;
     * CMD_PrimaryNextSection's 0x00FF15 is 65301, which is distinct from
     * CMD_NotPrimaryNextSection's 21. Each code must stay unique for receivers to tell events
     * apart.
     */
    public static final int CMD_Page_WordsLearn = 0x01;
    public static final int CMD_Page_WordsTest = 0x02;
    public static final int CMD_Page_WordsReady = 0x03;
    public static final int CMD_Page_WordsPractice = 0x04;
    public static final int CMD_Page_LessonTitle = 0x05;
    public static final int CMD_Page_LessonResult = 0x06;
    public static final int CMD_Page_SectionBill = 0x07;
    public static final int CMD_Page_SectionBillRefresh = 0x08;
    public static final int CMD_ConnectionStatus = 0x0009;
    public static final int CMD_CancelLessonDialog = 0x0010;
    public static final int CMD_SelectPractice = 0x0011;
    public static final int CMD_WatchVideo = 0x0012;
    public static final int CMD_ExercisDetail = 0x0013;
    public static final int CMD_ExercisResult = 0x0014;
    public static final int CMD_NotPrimaryNextSection = 0x0015;
    public static final int CMD_RetryLearn = 0x0016;
    public static final int CMD_SelectSection = 0x0018;
    public static final int CMD_SelectSectionRemind = 0x0019;
    public static final int CMD_PrimaryNextSection = 0x00FF15;
    public static final int CMD_ExitLogin = 0x0021;
    public static final int CMD_LessonDialogFocus = 0x0020;
    public static final int CMD_PrimaryScroll = 0x0022;
    public static final int CMD_PrimaryClick = 0x0023;
    public static final int CMD_PrimaryExercise = 0x0024;
    public static final int CMD_LevelChanged = 0x0025;
    public static final int CMD_Primary_SectionLostFocus = 0x0026;
    public static final int CMD_Primary_SelectLevel = 0x0027;
    public static final int CMD_Primary_BuyLevel = 0x0028;

    public static final int CMD_Welcome_Cover=0x0029;


    public int cmd;
    public int indexLesson;
    public int indexSection;

    /**
     * Stays -1 unless built through the (int, int), (int, int, int) or (int, int, String)
     * overloads, so -1 marks an event that carries no integer message.
     */
    public int iMsg = -1;
    public int type;//0 正常模式 1全屏模式

    public String sMsg;
    public BookIndexDataBean bookData;

    public List<PracticeWordsBean> wordsRight;
    public List<PracticeWordsBean> wordsError;
    public String selectionID;

    public BookDetailDataBean bookDetailData;

    public EventBean(int cmd) {
        this.cmd = cmd;
    }


    /**
     * Four ints set lesson, section and type, while the three-int overload below sets iMsg and
     * type instead, so the number of arguments decides which fields get the values.
     */
    public EventBean(int cmd, int indexLesson, int indexSection, int type) {
        this.cmd = cmd;
        this.indexLesson = indexLesson;
        this.indexSection = indexSection;
        this.type = type;
    }

    public EventBean(int cmd, int iMsg, int type) {
        this.cmd = cmd;
        this.iMsg = iMsg;
        this.type = type;
    }

    public EventBean(int cmd, int iMsg) {
        this.cmd = cmd;
        this.iMsg = iMsg;
    }


    public EventBean(int cmd, BookIndexDataBean bookData) {
        this.cmd = cmd;
        this.bookData = bookData;
    }

    /**
     * A lone String goes to sMsg, but the (int, int, String) overload stores its String in
     * selectionID.
     */
    public EventBean(int cmd, String sMsg) {
        this.cmd = cmd;
        this.sMsg = sMsg;
    }

    public EventBean(int cmd, int iMsg, String selectionID) {
        this.cmd = cmd;
        this.iMsg = iMsg;
        this.selectionID = selectionID;
    }

    /**
     * Stores both list references as given, so later changes to either list show through this
     * event.
     */
    public EventBean(int cmd, List<PracticeWordsBean> wordsRight, List<PracticeWordsBean> wordsError) {
        this.cmd = cmd;
        this.wordsRight = wordsRight;
        this.wordsError = wordsError;
    }

    public EventBean(int cmd, BookDetailDataBean bookDetailData) {
        this.cmd = cmd;
        this.bookDetailData = bookDetailData;
    }
}
