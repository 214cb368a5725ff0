package com.wellatec.ihome.mobile.release;

/** A reply in a committee thread: the same form as a reply to a feedback thread. */
public class Myfare_comm_msg_popup extends Myfare_comm_agendum_popup_user {
}
