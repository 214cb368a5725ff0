package com.wellatec.ihome.mobile.release;

/**
 * One committee item (委員交辦), opened from its list with threadid (and transed): a thread of
 * u_comm_detail.php, shown, answered and deleted from as the committee's message thread is.
 */
public class Myfare_comm_agendum_detail extends Myfare_comm_msg_detail {
}
