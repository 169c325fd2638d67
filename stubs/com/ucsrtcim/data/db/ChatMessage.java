// Plain stand-in for the UCS (UCPaaS) IM SDK class ChatMessage (vendor jar, not served): an IM chat message.
// The app only names the type in listener signatures, so it has no members.
package com.ucsrtcim.data.db;

public class ChatMessage {
}
