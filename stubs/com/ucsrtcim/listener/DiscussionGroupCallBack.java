// Plain stand-in for the UCS (UCPaaS) IM SDK listener DiscussionGroupCallBack (vendor jar, not served).
// Results of discussion-group operations.
package com.ucsrtcim.listener;

import com.ucsrtcim.data.db.DiscussionInfo;
import com.ucsrtctcp.data.UcsReason;

public interface DiscussionGroupCallBack {
    void onCreateDiscussion(UcsReason reason, DiscussionInfo info);

    void onDiscussionAddMember(UcsReason reason);

    void onDiscussionDelMember(UcsReason reason);

    void onQuiteDiscussion(UcsReason reason);

    void onModifyDiscussionName(UcsReason reason);
}
