// Plain stand-in for the UCS (UCPaaS) IM SDK listener IConversationListener (vendor jar, not served).
// Told when conversations are created, deleted or updated.
package com.ucsrtcim.listener;

import com.ucsrtcim.data.db.ConversationInfo;

import java.util.List;

public interface IConversationListener {
    void onCreateConversation(ConversationInfo conversationInfo);

    void onDeleteConversation(ConversationInfo conversationInfo);

    void onUpdateConversation(ConversationInfo conversationInfo);

    void onUpdateConversation(List<ConversationInfo> conversationInfos);
}
