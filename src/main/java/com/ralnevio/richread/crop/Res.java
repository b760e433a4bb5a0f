/*
 * Holds instances of the generated R resource classes as static fields, so code reaches each
 * resource group through Res.
 */
package com.ralnevio.richread.crop;

import com.ralnevio.richread.R;

public class Res {
    public static final R.attr attr = new R.attr();
    public static final R.drawable drawable = new R.drawable();
    public static final R.id id = new R.id();
    public static final R.layout layout = new R.layout();
    public static final R.string string = new R.string();
}
