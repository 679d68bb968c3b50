/*
 * Describes one row of the xUtils table statisticsEvent: an event number, a page number, the event
 * parameters as the string paraListStr, and a creation time. The constructor stamps the time, so
 * each instance records when it was built unless setCreateTime replaces it.
 */
package com.jalnovo.db.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Table(name = "statisticsEvent")
public class StatisticsEvent {

    @Id
    private long id;

    @Column
    private long ActionCfgID;  //事件编号
    @Column
    private long PageCfgID;  //页面编号

    public List<ParaBean> paraList;

    @Column
    private String paraListStr;  //事件参数列表string

    @Column
    private String CreateTime;  //事件发生时间  yyyy-MM-dd HH:mm:ss

    public StatisticsEvent() {
        // Uses local time with a 24-hour hour field, e.g. five past two in the afternoon gives a
        // time part of 14:05:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        CreateTime = sdf.format(date);
    }

    public long getActionCfgID() {
        return ActionCfgID;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public long getId() {
        return id;
    }

    public long getPageCfgID() {
        return PageCfgID;
    }

    public String getParaListStr() {
        return paraListStr;
    }

    public void setActionCfgID(long actionCfgID) {
        ActionCfgID = actionCfgID;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPageCfgID(long pageCfgID) {
        PageCfgID = pageCfgID;
    }

    public void setParaListStr(String paraListStr) {
        this.paraListStr = paraListStr;
    }
}
