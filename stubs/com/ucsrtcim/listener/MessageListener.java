// Plain stand-in for the UCS (UCPaaS) IM SDK listener MessageListener (vendor jar, not served).
// Told about sent and received IM messages and attachment downloads.
package com.ucsrtcim.listener;

import com.ucsrtcim.data.db.ChatMessage;

import java.util.List;

public interface MessageListener {
    void onSendMsgRespone(ChatMessage chatMessage);

    void onReceiveMessage(List<ChatMessage> list);

    void onDownloadAttachedProgress(String targetId, String msgId, int value, int errorCode);
}
