/*
 * Holds one section's video, lock and test flags, red-packet fields and a comma-separated list of
 * time points. getTime parses that list fresh on each call.
 */
package com.alsano.bean;

import java.util.ArrayList;
import java.util.List;

public class PeriodBean {

    public int id;
    public boolean isLevelUp;

    public String timePoint;
    public String videoUrl;
    public int syllabus;
    public int duration;
    //是否锁定
    public boolean isLock;
    public int score;
    //该关卡是否考试结束
    public boolean isLevelOver;
    public boolean isTest;//判断是否是测试题目，测试和全部掌握
    //单节课考试是否结束
    public boolean isTestOver;

    public String name;
    public String image;
    //时间轴图片
    public String litimg;

    public int redPacketFlag;
    public int redPacketMoney;
    public String redPackDesc;

    //将逗号分隔的 timePoint 解析为时间点列表
    public List<Integer> getTime(){
        List<Integer> mTime = new ArrayList<>();
        if(timePoint != null) {
            String[] timePointArray = timePoint.split(",");
            for (String time : timePointArray) {
                mTime.add(Integer.parseInt(time));
            }
        }
        return mTime;
    }
}
