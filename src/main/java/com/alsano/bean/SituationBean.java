/*
 * Holds a date and a learnTime, and converts the learnTime to a count of 60-unit blocks, rounded
 * up.
 */
package com.alsano.bean;

public class SituationBean {
    public String date = "";
    public int learnTime;

    //按分钟向上取整，最多 100
    public int getLearnTime(){
        int time = 0;
        time = learnTime / 60;
        if(learnTime % 60 > 0){
            time ++;
        }
        time = time > 100 ? 100 : time;
        return time;
    }

    /**
     * Rounds up the same way but without the cap, so 6001 gives 101.
     */
    public int getRealLearnTime(){
        return learnTime / 60 + (learnTime % 60 > 0 ? 1 : 0);
    }
}
