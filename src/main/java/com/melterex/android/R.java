package com.melterex.android;

public final class R
{
    public static final class layout
    {
        public static final int notification_local = 0x7f03000f;
        public static final int notification_remote = 0x7f030010;
    }

    public static final class id
    {
        public static final int icon = 0x7f0a002a;
        public static final int message = 0x7f0a002c;
        public static final int subject = 0x7f0a002b;
        public static final int timestamp = 0x7f0a002d;
    }
}
