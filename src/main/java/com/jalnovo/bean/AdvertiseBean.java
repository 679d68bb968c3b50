/*
 * Holds an IsNewLoad value and a list of InfoesEntity slots; each slot has a page ID, link target,
 * object reference, image and begin/end times kept as strings.
 */
package com.jalnovo.bean;

import java.util.List;

/**
 * Label:运营位
 */
public class AdvertiseBean {

    public Integer IsNewLoad;

    public List<InfoesEntity> Infoes;


    public  static class InfoesEntity {

        public Integer PageID;
        public String LinkPath;
        public int LinkType;
        public int ObjectID;
        public String EndTime;
        public String IsEnable;
        public String BeginTime;
        public String ImagePath;
        //链接类型
        public int ObjectType;
    }
}
