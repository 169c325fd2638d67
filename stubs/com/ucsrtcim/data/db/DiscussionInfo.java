// Plain stand-in for the UCS (UCPaaS) IM SDK class DiscussionInfo (vendor jar, not served): an IM discussion group.
// The app only names the type in listener signatures, so it has no members.
package com.ucsrtcim.data.db;

public class DiscussionInfo {
}
