/*
 * Serializable data for an actor's page: Detail holds the profile text, birth data and counters,
 * and Productions lists the works linked to the actor, each with an ObjectID, image and name.
 */
package com.jalnovo.bean;

import java.io.Serializable;
import java.util.List;

public class ActorsInfo implements Serializable {
   /**
    * Both inner classes are non-static, so each instance keeps a reference to its ActorsInfo; that
    * outer class is Serializable too, so serializing them can carry it along.
    */
   public Detail Detail;
   public List<Productions> Productions;
  public class Productions implements Serializable {
    public int ObjectID;//1,
    public String ObjectImgPath;//影视剧照片, ,
    public String ObjectName;//影视剧名
  }

  public class Detail implements Serializable{
    public String ActorDesc;//演员简介,
    public String ActorImagePath;// 路径,
    public int ActorInfoID;// 3,
    public String ActorName;// 演员名称,
    public String BirthDay;// 2014-5-27,
    public String BloodType;// AB型,
    public String ClickCount;// 数(演员有此字段),
    public int CollectionCount;//156, ,
    public int ReplyCount;
    public String Constellation_CN;//巨蟹座,
    public int Gender;// 1,
    public String HomeTown;//上海,
    public String Introduction;// 内容,
    public String ProductionList;//参与演出作品
    public String ZodiacName;// 属相属
  }

}
