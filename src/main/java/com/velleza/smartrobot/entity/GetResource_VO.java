package com.velleza.smartrobot.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 机器人上可用的资源列表（语音、图片、音乐、视频、表情）
 */
public class GetResource_VO {
	public String Serialnumber;// 设备序列号
	public List<String> voice_List = new ArrayList<String>();// 语音
	public List<String> image_List = new ArrayList<String>();// 图片
	public List<String> audio_List = new ArrayList<String>();// 音乐
	public List<String> video_List = new ArrayList<String>();// 视频
	public List<String> emotionList = new ArrayList<String>();// 表情
}
