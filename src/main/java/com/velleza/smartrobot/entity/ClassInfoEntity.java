/*
 * Holds one row of a class timetable, made of a name, start and end hour and minute, and one
 * string per day D1 to D7. It is serializable with a fixed version id and prints itself as JSON.
 */
package com.velleza.smartrobot.entity;

import com.velleza.smartrobot.utils.JsonUtils;

import java.io.Serializable;

/**
 * 课程表设置
 */
public class ClassInfoEntity implements Serializable {
	/**
	 * A fixed id lets Java serialization keep reading stored instances after compatible edits to
	 * the class, instead of deriving a new id from its shape.
	 */
	private static final long serialVersionUID = 387367762006724289L;

	private String Name;
	private int Start_H;
	private int Start_M;
	private int End_H;
	private int End_M;
	/**
	 * Day strings start empty rather than null, though the setters accept null.
	 */
	private String D1 = "";
	private String D2 = "";
	private String D3 = "";
	private String D4 = "";
	private String D5 = "";
	private String D6 = "";
	private String D7 = "";

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getStart_H() {
		return Start_H;
	}

	public void setStart_H(int start_H) {
		Start_H = start_H;
	}

	public int getStart_M() {
		return Start_M;
	}

	public void setStart_M(int start_M) {
		Start_M = start_M;
	}

	public int getEnd_H() {
		return End_H;
	}

	public void setEnd_H(int end_H) {
		End_H = end_H;
	}

	public int getEnd_M() {
		return End_M;
	}

	public void setEnd_M(int end_M) {
		End_M = end_M;
	}

	public String getD1() {
		return D1;
	}

	public void setD1(String d1) {
		D1 = d1;
	}

	public String getD2() {
		return D2;
	}

	public void setD2(String d2) {
		D2 = d2;
	}

	public String getD3() {
		return D3;
	}

	public void setD3(String d3) {
		D3 = d3;
	}

	public String getD4() {
		return D4;
	}

	public void setD4(String d4) {
		D4 = d4;
	}

	public String getD5() {
		return D5;
	}

	public void setD5(String d5) {
		D5 = d5;
	}

	public String getD6() {
		return D6;
	}

	public void setD6(String d6) {
		D6 = d6;
	}

	public String getD7() {
		return D7;
	}

	public void setD7(String d7) {
		D7 = d7;
	}

	@Override
	public String toString() {
		// Returns the JsonUtils rendering of the whole object rather than a hand-built field list.
		return JsonUtils.toJson(this);
	}
}
