package com.ixsatro.streamingplayer;

/** Automatically generated file. DO NOT MODIFY */
public final class R
{
  public static final class color {
    public static final int black=0x7f0c0017;
    public static final int brown=0x7f0c001e;
    public static final int client_bgcolor=0x7f0c0023;
    public static final int dark_black=0x7f0c0064;
    public static final int dark_brown=0x7f0c0065;
    public static final int dark_gray=0x7f0c0066;
    public static final int dropmenu_selected=0x7f0c007e;
    public static final int filter_bg=0x7f0c0080;
    public static final int gray=0x7f0c0083;
    public static final int highligt_text=0x7f0c0088;
    public static final int light_gray=0x7f0c008a;
    public static final int list_bgcolor=0x7f0c008b;
    public static final int orange=0x7f0c00ae;
    public static final int red=0x7f0c00ba;
    public static final int transparent=0x7f0c00c7;
    public static final int white=0x7f0c00e6;
    public static final int yellow=0x7f0c00e7;
  }
  public static final class dimen {
    public static final int activity_horizontal_margin=0x7f08001d;
    public static final int activity_vertical_margin=0x7f080055;
  }
  public static final class drawable {
    public static final int bg=0x7f02006f;
    public static final int btn_cut=0x7f020094;
    public static final int btn_playerpause=0x7f020099;
    public static final int btn_playerpause_off=0x7f02009a;
    public static final int btn_playerpause_on=0x7f02009b;
    public static final int btn_playerplay=0x7f02009c;
    public static final int btn_playerplay_off=0x7f02009d;
    public static final int btn_playerplay_on=0x7f02009e;
    public static final int ic_crop_circle_normal=0x7f020146;
    public static final int ic_crop_circle_pressed=0x7f020147;
    public static final int ic_launcher=0x7f02016a;
  }
  public static final class id {
    public static final int bottomPannel=0x7f0e0427;
    public static final int btnPlay=0x7f0e0428;
    public static final int imgBg=0x7f0e042c;
    public static final int seekBar=0x7f0e042a;
    public static final int txtAllTime=0x7f0e042b;
    public static final int txtInfo=0x7f0e0426;
    public static final int txtcurTime=0x7f0e0429;
    public static final int videoFrameLayout=0x7f0e0425;
  }
  public static final class layout {
    public static final int activity_main=0x7f040044;
    public static final int main_player=0x7f040120;
  }
  public static final class string {
    public static final int action_settings=0x7f07002a;
    public static final int app_name=0x7f07003c;
    public static final int buffering=0x7f070058;
    public static final int connect_url_fail=0x7f0700ca;
    public static final int connect_url_timeout=0x7f0700cb;
    public static final int connected=0x7f0700cc;
    public static final int connecting=0x7f0700cd;
    public static final int default_url=0x7f0700d6;
    public static final int error=0x7f070101;
    public static final int finish=0x7f070108;
    public static final int hello_world=0x7f070120;
    public static final int live_btn_txt=0x7f07016f;
    public static final int none=0x7f07019b;
    public static final int paused=0x7f0701a5;
    public static final int playing=0x7f0701d3;
    public static final int stop=0x7f070220;
    public static final int vod_btn_txt=0x7f0702b8;
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f0900a6;
    public static final int AppTheme=0x7f09003c;
  }
}
