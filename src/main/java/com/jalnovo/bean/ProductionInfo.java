/*
 * Serializable data for a film or series page: Detail holds the production's text, counters, type,
 * language, area and any linked special, and Actors lists the people in it, each with an ObjectID,
 * image and name.
 */
package com.jalnovo.bean;

import java.io.Serializable;
import java.util.List;

public class ProductionInfo  implements Serializable{
  public  Detail Detail;
  public List<Actor> Actors;

  /**
   * Non-static inner class, so each Detail keeps a reference to its ProductionInfo, which is
   * Serializable as well.
   */
  public class Detail implements Serializable {
    public   int ProductionInfoID;        //3,              影视剧id,
    public   String FilmImagePath;          //xxxxxxxx/xxx.png,               影视剧图片,
    /**
     * Held as one string rather than a list, so the reader must split the ids out before using
     * them as numbers.
     */
    public   String ActorList;             // 2,3,7,             人物信息id,
    public   int CollectionCount;         // 169,             收藏数,
    public   int ReplyCount;
    public   String ClickCount;           //0,               查看数,
    public   String ProductionName;       //1234,            影视剧名称,
    public   String LinkPath;             //http://www.baidu.com  影视剧链接路径,
    public   String FilmName;              //1231111    原影视剧名称,
    public   String Introduction;         //sdfasdfasdfee内容,
      public   String TypeName;         // 类型名称,
      public   String Language;         //语言,
      public   String ProductionDesc;         // 影视剧说明,
      public   String ProductionEffects;        //影视剧效果,
      public   String ProduceArea;       //地区,
      public   String ProduceYear;         //时长,
      public   int SpecialInfoID;
      public   String SpecialImagePath;
      public   String SpecialName;
      public   String SpecialIntroduction;
  }

  /**
   * Also non-static and Serializable, so serializing an Actor carries its ProductionInfo along.
   */
  public class Actor implements Serializable{
    public  int ObjectID;         //1,
    public  String ObjectImgPath;//影视剧照片, ,
    public  String ObjectName;   //影视剧名
  }

}
