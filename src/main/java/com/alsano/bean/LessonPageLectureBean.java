/*
 * Holds one lecture with price, play state and timestamps, and gives its image as a full address
 * through getImg. The createTime field is a split-out date record, and lectureTime's type has no
 * fields, so no data can be held under that key.
 */
package com.alsano.bean;

public class LessonPageLectureBean {

    //该讲座数据是否为占位栏
    public boolean isPlaceHolder;

    public String courseuuid;
    //状态 0未购买 1已购买 2 正在进行
    public int state;
    public int id;
    public int price;
    public int qisuPrice;
    public LectureTimeBean lectureTime;
    public CreateTimeBean createTime;
    public String name;
    public String img;
    public String flashUrl;
    public String uuid;
    public String videoUrl;//这里是讲座前半部分的视频连接.
    //0课前还是1课程的后半程
    public int story;
    /**
     * openState值等于0或1时，表示视频可直接观看。
     * openState值等于2时，表示上次观看未结束，跳转至讲座窗口。
     */
    public int openState;//标识讲座的Flash课的状态（判断刚才是否退出没播完，如果上次退出了出学习播放讲座的flash）

    /**
     * Keeps the date split into parts along with a long time value, timezone offset and nanos,
     * exactly as supplied.
     */
    public class CreateTimeBean {
        public int year;
        public int month;
        public int date;
        public int hours;
        public int minutes;
        public int seconds;
        public long time;
        public int timezoneOffset;
        public int day;
        public int nanos;
    }

    public class LectureTimeBean {
    }

    /**
     * Uses the same rule as the home-page lecture card: a null img or one starting with "http" is
     * returned unchanged, and any other value gets the host prefixed.
     */
    public String getImg() {
        //若讲座图片使用相对路径，则在前面添加主机地址
        if (img != null && !img.startsWith("http")) {
            return "http://www.coursehost.example" + img;
        } else {
            return img;
        }

    }
}
