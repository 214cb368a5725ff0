package com.wellatec.ihome.mobile.release;

import android.content.Context;

/** Posts a new in-unit repair report of the household: the same form as UploadAsync_Publist_Add. */
public class UploadAsync_Locallist_Add extends UploadAsync_Publist_Add {

    public UploadAsync_Locallist_Add(Context new_context, HttpCallback dc) {
        super(new_context, dc);
    }

    @Override
    protected String path() {
        return "/mobile_and/put_locallist_add.php";
    }
}
