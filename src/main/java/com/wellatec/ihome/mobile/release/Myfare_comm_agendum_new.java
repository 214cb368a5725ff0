package com.wellatec.ihome.mobile.release;

/** A new committee item (委員交辦): the form of a new feedback thread, posted to the committee's list. */
public class Myfare_comm_agendum_new extends Myfare_comm_agendum_new_user {

	public Myfare_comm_agendum_new() {
		path = "/mobile_and/put_comm_admin.php";
	}
}
