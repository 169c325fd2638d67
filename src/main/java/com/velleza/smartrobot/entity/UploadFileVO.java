package com.velleza.smartrobot.entity;

import java.io.File;

/**
 * 电子相册中的文件及其类型
 */
public class UploadFileVO {
	public File file;// 文件
	public int type;// 文件类型：0 图片，1 音乐，2 视频

	public UploadFileVO(File file, int type) {
		this.file = file;
		this.type = type;
	}
}
