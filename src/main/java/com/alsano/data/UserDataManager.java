/*
 * Holds the login, curriculum and advert data in one process-wide instance, so screens can share
 * them without loading them again. Values live only in memory, and each setter replaces its value
 * whole.
 */
package com.alsano.data;

import com.alsano.bean.AdvertBean;
import com.alsano.bean.CurriculumBean;
import com.alsano.bean.LoginStatus;

import java.util.List;

/**
 * Data shared by the screens in memory: the login data of the last status answer, the curricula
 * and the advert data.
 */
public class UserDataManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UserDataManager instance;

    private LoginStatus.Data loginData;
    private List<CurriculumBean> curriculums;
    private AdvertBean.Data config;

    public static UserDataManager getInstance() {
        if (instance == null) {
            instance = new UserDataManager();
        }
        return instance;
    }

    public void save(LoginStatus.Data loginData) {
        this.loginData = loginData;
    }

    /**
     * Null until save has been called.
     */
    public LoginStatus.Data getLoginData() {
        return loginData;
    }

    public void setCurriculums(List<CurriculumBean> curriculums) {
        this.curriculums = curriculums;
    }

    public List<CurriculumBean> getCurriculums() {
        return curriculums;
    }

    /**
     * Stored in config and returned by getConfig.
     */
    public void setAdvert(AdvertBean.Data advert) {
        this.config = advert;
    }

    public AdvertBean.Data getConfig() {
        return config;
    }
}
