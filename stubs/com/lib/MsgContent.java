/* Stand-in for the XM camera FunSDK's message content (com.lib, a vendor jar that no registry serves). */
package com.lib;

public class MsgContent {
    public String str;
}
