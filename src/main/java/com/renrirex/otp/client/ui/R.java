package com.renrirex.otp.client.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background_login=0x7f020000;
        public static final int clock=0x7f020001;
        public static final int editor=0x7f020002;
        public static final int home=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int layout_bg=0x7f020005;
        public static final int login_btn_login=0x7f020006;
        public static final int login_btn_login_effect=0x7f020007;
        public static final int login_btn_login_pressed=0x7f020008;
        public static final int loginbg=0x7f020009;
        public static final int logout=0x7f02000a;
        public static final int logout_pressed=0x7f02000b;
        public static final int map_top_bg=0x7f02000c;
        public static final int middle=0x7f02000d;
        public static final int progress_horizontal=0x7f02000e;
        public static final int verify_btn_login_effect=0x7f02000f;
        public static final int verify_btn_logout_effect=0x7f020010;
        public static final int verifybg=0x7f020011;
        public static final int verifytime=0x7f020012;
        public static final int verifytime_pressed=0x7f020013;
        public static final int wheel_bg=0x7f020014;
        public static final int wheel_val=0x7f020015;
    }
    public static final class id {
        public static final int btn_home=0x7f050012;
        public static final int btn_rest=0x7f05000e;
        public static final int currentTIme=0x7f050011;
        public static final int loginButton=0x7f050004;
        public static final int otp_refer=0x7f05000d;
        public static final int passw_1=0x7f050006;
        public static final int passw_2=0x7f050007;
        public static final int passw_3=0x7f050008;
        public static final int passw_4=0x7f050009;
        public static final int passw_5=0x7f05000a;
        public static final int passw_6=0x7f05000b;
        public static final int probar=0x7f05000c;
        public static final int pwdText=0x7f050003;
        public static final int pwd_status=0x7f05000f;
        public static final int textName=0x7f050001;
        public static final int titleView=0x7f050000;
        public static final int txt_comment=0x7f050010;
        public static final int txt_comment_pwd=0x7f050005;
        public static final int userText=0x7f050002;
    }
    public static final class layout {
        public static final int activity_head_frame=0x7f030000;
        public static final int activity_login=0x7f030001;
        public static final int passw_layout=0x7f030002;
    }
    public static final class string {
        public static final int AgentService=0x7f040003;
        public static final int LoginService=0x7f040002;
        public static final int app_name=0x7f040000;
        public static final int login_package_name=0x7f040001;
    }
}
