/*
 * Holds all action names in a list created empty at construction.
 */
package com.velleza.smartrobot.entity;

import java.util.ArrayList;
import java.util.List;

public class Ble_Action_List_VO {

	// 全部动作列表
	public List<String> actionList;

	public Ble_Action_List_VO() {
		actionList = new ArrayList<String>();
	}

}
