/*
 * Wraps the device's history messages, each a SecurityData whose server_id pages further.
 */
package com.elneria.tfzniot.models.push;

import java.util.List;

/** Reply of cust/getDevMessHistory.do. */
public class SecurityMsgResult {
    public List<SecurityData> data;
}
