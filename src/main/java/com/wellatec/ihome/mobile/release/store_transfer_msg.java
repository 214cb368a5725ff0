package com.wellatec.ihome.mobile.release;

/**
 * Passes a text between the shop screens and their fragments: the list fragments hand their host
 * the title to show, or the query URL they loaded.
 */
public interface store_transfer_msg {
	void storetransfermsg(String transdata);
}
