/*
 * Holds one auth result: tokens, a login flag, a version record and a teacher121 value.
 */
package com.alsano.bean;

public class AuthBean extends ResultBean{
    public class Data{
        public String accessToken;
        public boolean isLogined;
        public String teacher121;
        public String registToken;
        public VersionBean versionInfo;
    }

    public Data data;
}
