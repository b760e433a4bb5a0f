/*
 * Holds the full detail of one article, with fields named after their JSON keys, including its
 * comments as a list of CommentData.
 */
package com.ralnevio.richread.data;

import java.io.Serializable;
import java.util.List;

public class NewsDetailData implements Serializable {
    
    private static final long serialVersionUID = -1679422272741821550L;
    
    public String _id;
    public String __v;
    public String icon;
    public String articleurl;
    public String sname;
    public String simgs;
    public String scname;
    /**
     * praise and reply are ints, so an absent key leaves 0; every other scalar field is a String
     * and stays null.
     */
    public int praise;
    public int reply;
    public String cname;
    public String cid;
    public String title;
    public String adpos;
    public String shows;
    public String ispic;
    public String price;
    public String maxnum;
    public String utime;
    public String ctime;
    public String stime;
    public String etime;
    public String subtitle;
    public String amount;
    public String num;
    public String receive;
    public String content;
    public List<CommentData> comment;
    

}
