/*
 * Groups a topic circle's detail record with one image URL and that image's pixel size; the record
 * carries the attention and top flags and the participant, attention and share counters.
 */
package com.jalnovo.bean;

public class TopicCircleDetailBean {
	
	public class GetComCirInfoTetail{

		public int AttentionCount;
		public String ComCirDesc;
		public int ComCirID;
		/**
		 * 是否关注   0 未关注   1 已经关注
		 */
		public int IsAtten;
		/**
		 * 是否置顶   0 未置顶   1 置顶
		 */
		public int IsTop;
		public String ComCirName;
		public int ParticipantCount;//话题参与数
		public int SharedCount;//分享人数
	}
	
	public class ImageUrl{
		public int Height;
		public int Width;
		public String ImgUrl;
	}
	
	public GetComCirInfoTetail GetComCirInfoTetail;
	
	public ImageUrl ImageUrl;
}
