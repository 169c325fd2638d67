/*
 * Builds a type 0x31 hub query packet with a fresh sequence number and JSON content
 * {"cmd_type":"qry","cmd":"qry_chip_id","cmd_content":{"dev_type":devType}}; if building fails the
 * content stays empty.
 */
package com.quavarel.mobile.sdk.hubinfo;

import com.quavarel.mobile.sdk.log.AppLog;

import org.json.JSONObject;

public class HubInfoReqPacket extends Packet {
    
    public HubInfoReqPacket(int devType) {
        super.type = 0x31;
        super.sequence = Packet.nextSequence();
        super.content = "";

        JSONObject json = new JSONObject();
        try {
            json.put("cmd_type", "qry");
            json.put("cmd", "qry_chip_id");
            
            JSONObject content = new JSONObject();
            content.put("dev_type", devType);
            
            json.put("cmd_content", content);
            super.content = json.toString();
        } catch (Exception e) {
            AppLog.error("HubInfoReqPacket", e);
        }
    }
}
