/*
 * Bundles seven EmodelInfo statistics with a CallInfo; unlike CallReport, it has no constructor,
 * so every reference starts null.
 */
package com.gl.softphone;

public class EmodelValue {
	public EmodelInfo  emodel_mos;    //mos值
	public EmodelInfo  emodel_delay; //时延
	public EmodelInfo  emodel_ie;
	public EmodelInfo  emodel_tr;
	public EmodelInfo  emodel_ppl;    //丢包率
	public EmodelInfo  emodel_jb;     //缓冲延时
	public EmodelInfo  emodel_burstr; //突发丢包率
	public CallInfo    callInfo;      //通话消息
}
