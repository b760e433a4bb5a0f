/*
 * Holds a user's profile, credit and income figures and task state as public fields, and is
 * Serializable so the object can be written out whole.
 */
package com.ralnevio.richread.data;

import java.io.Serializable;

public class UserData implements Serializable {
    
    /**
     * Login type values; each is a fixed string beginning with signup_.
     */
    public static final String LOGIN_TYPE_MAIL = "signup_mail";
    public static final String LOGIN_TYPE_WX = "signup_wx";
    public static final String LOGIN_TYPE_WB = "signup_wb";

    private static final long serialVersionUID = -6580020609005397189L;
    
    public String _id;
    public String idfa;
    public int credits;
    public String name;
    public String face;
    public String __v;
    public String sex;
    public String utime;
    public String ctime;
    public String avatar;
    public String localAvatar;//本地头像
    public int income;
    public int yestoday;
    public String innId;
    public String download;
    public int isnew;
    public String directInviter;
    public TasksData tasks;//任务
    public int fl;
    public int fs;
    public int fr;
    
    
    @Override
    public String toString() {
        // Prints every instance field except tasks, in declaration order.
        return "UserData [_id=" + _id + ", idfa=" + idfa + ", credits=" + credits + ", name=" + name + ", face=" + face + ", __v=" + __v + ", sex=" + sex
                        + ", utime=" + utime + ", ctime=" + ctime + ", avatar=" + avatar + ", localAvatar=" + localAvatar + ", income=" + income
                        + ", yestoday=" + yestoday + ", innId=" + innId + ", download=" + download + ", isnew=" + isnew + ", directInviter="
                        + directInviter + ", fl=" + fl + ", fs=" + fs + ", fr=" + fr + "]";
    }
}
