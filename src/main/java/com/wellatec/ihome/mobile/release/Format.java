/*
 * Holds an integer id and treats two instances as equal when their ids match.
 */
package com.wellatec.ihome.mobile.release;

public class Format
{
    protected int mId;
    public Format(int id){
        mId = id;
    }
    public Format(String format_id){
        // Keeps only the text before the first slash, so "12/x" gives id 12.
        mId = Integer.parseInt(format_id.split("/")[0]);
    }

    public int getId(){
        return mId;
    }

    @Override
    public boolean equals(Object object)
    {
        if(object instanceof Format){
            boolean isEquals = ((Format) object).mId==mId;
            return isEquals;
        }
        return false;
    }
}
