package com.elneria.tfzniot.models.push;

/** One message of the device history; server_id is the paging cursor. */
public class SecurityData {
    public String mess;
    public String mess_type;
    public String log_add_time;
    public String server_id;
}
