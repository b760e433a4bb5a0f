/*
 * Groups fixed integer resource identifiers into nested classes by resource kind, in the layout of
 * an Android R class. The numeric suffixes in the names do not follow value order, e.g. array2 is
 * 0x7f040002 while array3 is 0x7f040001, so no ordering should be assumed from the names.
 */
package com.ralnevio.ad;

public final class  AppResources {

    public static final class Array {
        public static final int array1 = 0x7f040000;
        public static final int array2 = 0x7f040002;
        public static final int array3 = 0x7f040001;
        public static final int array4 = 0x7f040003;
    }

    public static final class Attr {
    }

    public static final class Drawable {
        public static final int icon = 0x7f020000;
    }

    /**
     * Seven identifiers covering 0x7f060000 to 0x7f060006, assigned out of name order.
     */
    public static final class Id {
        public static final int id1 = 0x7f060004;
        public static final int id2 = 0x7f060000;
        public static final int id3 = 0x7f060001;
        public static final int id4 = 0x7f060003;
        public static final int id5 = 0x7f060005;
        public static final int id6 = 0x7f060006;
        public static final int id7 = 0x7f060002;
    }

    public static final class Integer {
        public static final int integer1 = 0x7f050000;
        public static final int integer2 = 0x7f050001;
    }

    public static final class Layout {
        public static final int mainLayout = 0x7f030000;
    }
}
