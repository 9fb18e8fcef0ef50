/*
 * Holds login-state data with tokens, profile, last-learned position, version and a QR code.
 */
package com.alsano.bean;

public class LoginStatus extends ResultBean{
    public Data data;


    public class Data{
        public String accessToken;
        public String nickName;
        public String headImg;
        public FinalLearn finalLearn;
        public VersionBean versionInfo;
        public int loginStatus;
        public int type;
        public int examId;
        public String qrcode;
        /**
         * Treats any loginStatus below 1 as logged out, so 0, the default, and negative values
         * give true, while 1 or more gives false.
         */
        public boolean isLoginOut(){
            return loginStatus < 1;
        }
        public class FinalLearn {
            public int curriculumId;
            public int levelId;
            public int periodId;
            public int time;
        }
    }

}
