// Plain stand-in for the UCS (UCPaaS) RTC SDK's trans request packet (vendor jar, not served; obfuscated
// there as com.ucsrtctcp.tools.tcp.packet.common.a.e). The packet a trans request is written as; the
// stand-in has no connection and writes none, so it carries nothing.
package com.ucsrtctcp.tools.tcp.packet.common;

public class TransRequestPacket {
}
