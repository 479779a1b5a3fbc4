package ru.drarelor.merchant.common;

public final class R {
    public static final class string {
        public static final int apr = 2131165347;
        public static final int apr_ = 2131165348;
        public static final int aug = 2131165352;
        public static final int aug_ = 2131165353;
        public static final int dec = 2131165449;
        public static final int dec_ = 2131165450;
        public static final int feb = 2131165521;
        public static final int feb_ = 2131165522;
        public static final int jan = 2131165554;
        public static final int jan_ = 2131165555;
        public static final int jul = 2131165556;
        public static final int jul_ = 2131165557;
        public static final int jun = 2131165558;
        public static final int jun_ = 2131165559;
        public static final int mar = 2131165572;
        public static final int mar_ = 2131165573;
        public static final int may = 2131165575;
        public static final int may_ = 2131165576;
        public static final int nov = 2131165610;
        public static final int nov_ = 2131165611;
        public static final int oct = 2131165616;
        public static final int oct_ = 2131165617;
        public static final int sep = 2131165821;
        public static final int sep_ = 2131165822;
    }
}
