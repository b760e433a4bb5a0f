/*
 * Holds one related-article entry as plain public fields named after their keys, and is
 * Serializable.
 */
package com.ralnevio.richread.data;

import java.io.Serializable;

public class RelatedData implements Serializable {

    private static final long serialVersionUID = -6719992170148403116L;
    public String _id;
    public String title;
    public String sname;
    public String icon;
    public String id;
}
