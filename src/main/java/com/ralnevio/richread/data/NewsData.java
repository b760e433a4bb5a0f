/*
 * Holds one news list item as parsed by Gson, with SerializedName mapping the JSON keys _id,
 * subtitle, icon and imgext onto newsId, summary, imageOnely and picList. Identity rests on newsId
 * alone: equals and hashCode ignore every other field, so two items with the same id but different
 * titles count as equal in sets and maps.
 */
package com.ralnevio.richread.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewsData implements Serializable {
    /**
     * Fixed so serialized instances still read back after fields are added, as long as this value
     * stays the same.
     */
    private static final long serialVersionUID = -4178408553880653458L;
    
    public final static int NEWS_MORE = 0;
    public final static int NEWS_LATEST = 1;
    
    public final static int NEWS_TYPE_SINGLE = 0;
    public final static int NEWS_TYPE_THR = 1;
    public final static int NEWS_TYPE_AD = 2;
    public final static int NEWS_TYPE_NONE = 3;
    
    @SerializedName("_id")
    public String newsId;
    public String title;
    public String articleurl;
    public String sname;
    public String source_url;
    public Long publishTime;
    @SerializedName("subtitle")
    public String summary;
    public String comment;
    @SerializedName("icon") 
    public String imageOnely;
    @SerializedName("imgext") 
    public List<ImageData> picList;
    /**
     * Boolean wrappers stay null when the key is absent, unlike the int fields, which stay 0.
     */
    public Boolean readStatus; 
    public Boolean collectStatus; 
    public Boolean likeStatus; 
    public Boolean interestedStatus; 
    public int reply; 
    public int forwardCount; 
    public String ctime; 
    public String utime; 
    public int praise;
    public String adtype;
    public String banner;
    public String url;
    public int read;

    @Override
    public int hashCode() {
        // Hashes only newsId: 31 * 1 + newsId.hashCode(), or 31 when newsId is null, matching
        // equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((newsId == null) ? 0 : newsId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a NewsData.
        if (getClass() != obj.getClass())
            return false;
        NewsData other = (NewsData) obj;
        // Two null ids count as equal.
        if (newsId == null) {
            if (other.newsId != null)
                return false;
        } else if (!newsId.equals(other.newsId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "NewsData [newsId=" + newsId + ", title=" + title + ", articleurl=" + articleurl + ", sname=" + sname + ", source_url=" + source_url
                        + ", publishTime=" + publishTime + ", summary=" + summary + ", comment=" + comment + ", imageOnely=" + imageOnely + ", picList="
                        + picList + ", readStatus=" + readStatus + ", collectStatus=" + collectStatus + ", likeStatus=" + likeStatus
                        + ", interestedStatus=" + interestedStatus + ", reply=" + reply + ", forwardCount=" + forwardCount + ", ctime=" + ctime
                        + ", utime=" + utime + ", praise=" + praise + ", adtype=" + adtype + ", banner=" + banner + ", url=" + url + ", read=" + read + "]";
    }
}
