package com.wellatec.ihome.mobile.release;

/** The first reply to a feedback thread (one that has none yet): the same form as any reply. */
public class Myfare_comm_agendum_popup_first_user extends Myfare_comm_agendum_popup_user {
}
