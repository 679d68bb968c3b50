/*
 * Wraps a list of StatisticsEvent records together with the device ID, platform, app version and
 * current user, all filled in by the constructor.
 */
package com.jalnovo.bean;

import com.jalnovo.db.domain.StatisticsEvent;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.utils.DeviceInfo;
import com.jalnovo.utils.MyUtils;

import java.util.List;

/**
 * Label:封装好采集数据，然后可以进行统计
 */
public class StaticicsDateBean extends NewJsonBean {
    public String UserID;           //用户id
    public String UserMachID;       //设备id
    public int PlatType;            //平台类型（Android：1）
    public String APPVersion;       //版本号
    public List<StatisticsEvent> ActionList;

    public StaticicsDateBean(List<StatisticsEvent> statisticsEventList) {
        // Keeps a reference to the passed list, so later changes to that list show up here.
        this.ActionList = statisticsEventList;
        this.UserMachID = DeviceInfo.getMachineId();
        this.PlatType = 1;//1------Android
        this.APPVersion = MyUtils.getAppVersion();
        // Looked up once at construction. With no current user, UserID stays null, and a later
        // login does not update it.
        User user = DBManager.getInstance().getCurrentUser();
        if (user != null) {
            this.UserID = user.getAccountID();
        }
    }

}
