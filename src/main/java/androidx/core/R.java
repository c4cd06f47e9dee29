package androidx.core;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int alpha = 2130968628;
      public static final int font = 2130968818;
      public static final int fontProviderAuthority = 2130968820;
      public static final int fontProviderCerts = 2130968821;
      public static final int fontProviderFetchStrategy = 2130968822;
      public static final int fontProviderFetchTimeout = 2130968823;
      public static final int fontProviderPackage = 2130968824;
      public static final int fontProviderQuery = 2130968825;
      public static final int fontStyle = 2130968826;
      public static final int fontVariationSettings = 2130968827;
      public static final int fontWeight = 2130968828;
      public static final int ttcIndex = 2130969161;

      private attr() {
      }
   }

   public static final class color {
      public static final int notification_action_color_filter = 2131099925;
      public static final int notification_icon_bg_color = 2131099926;
      public static final int ripple_material_light = 2131099938;
      public static final int secondary_text_default_material_light = 2131099940;

      private color() {
      }
   }

   public static final class dimen {
      public static final int compat_button_inset_horizontal_material = 2131165267;
      public static final int compat_button_inset_vertical_material = 2131165268;
      public static final int compat_button_padding_horizontal_material = 2131165269;
      public static final int compat_button_padding_vertical_material = 2131165270;
      public static final int compat_control_corner_material = 2131165271;
      public static final int compat_notification_large_icon_max_height = 2131165272;
      public static final int compat_notification_large_icon_max_width = 2131165273;
      public static final int notification_action_icon_size = 2131165392;
      public static final int notification_action_text_size = 2131165393;
      public static final int notification_big_circle_margin = 2131165394;
      public static final int notification_content_margin_start = 2131165395;
      public static final int notification_large_icon_height = 2131165396;
      public static final int notification_large_icon_width = 2131165397;
      public static final int notification_main_column_padding_top = 2131165398;
      public static final int notification_media_narrow_margin = 2131165399;
      public static final int notification_right_icon_size = 2131165400;
      public static final int notification_right_side_padding_top = 2131165401;
      public static final int notification_small_icon_background_padding = 2131165402;
      public static final int notification_small_icon_size_as_large = 2131165403;
      public static final int notification_subtext_size = 2131165404;
      public static final int notification_top_pad = 2131165405;
      public static final int notification_top_pad_large_text = 2131165406;

      private dimen() {
      }
   }

   public static final class drawable {
      public static final int notification_action_background = 2131231067;
      public static final int notification_bg = 2131231068;
      public static final int notification_bg_low = 2131231069;
      public static final int notification_bg_low_normal = 2131231070;
      public static final int notification_bg_low_pressed = 2131231071;
      public static final int notification_bg_normal = 2131231072;
      public static final int notification_bg_normal_pressed = 2131231073;
      public static final int notification_icon_background = 2131231074;
      public static final int notification_template_icon_bg = 2131231075;
      public static final int notification_template_icon_low_bg = 2131231076;
      public static final int notification_tile_bg = 2131231077;
      public static final int notify_panel_notification_icon_bg = 2131231078;

      private drawable() {
      }
   }

   public static final class id {
      public static final int action_container = 2131361805;
      public static final int action_divider = 2131361807;
      public static final int action_image = 2131361808;
      public static final int action_text = 2131361815;
      public static final int actions = 2131361816;
      public static final int async = 2131361834;
      public static final int blocking = 2131361845;
      public static final int chronometer = 2131361876;
      public static final int forever = 2131361973;
      public static final int icon = 2131362003;
      public static final int icon_group = 2131362004;
      public static final int info = 2131362020;
      public static final int italic = 2131362027;
      public static final int line1 = 2131362056;
      public static final int line3 = 2131362058;
      public static final int normal = 2131362130;
      public static final int notification_background = 2131362131;
      public static final int notification_main_column = 2131362132;
      public static final int notification_main_column_container = 2131362133;
      public static final int right_icon = 2131362202;
      public static final int right_side = 2131362203;
      public static final int tag_transition_group = 2131362282;
      public static final int tag_unhandled_key_event_manager = 2131362283;
      public static final int tag_unhandled_key_listeners = 2131362284;
      public static final int text = 2131362286;
      public static final int text2 = 2131362288;
      public static final int time = 2131362298;
      public static final int title = 2131362301;

      private id() {
      }
   }

   public static final class integer {
      public static final int status_bar_notification_info_maxnum = 2131427345;

      private integer() {
      }
   }

   public static final class layout {
      public static final int notification_action = 2131558545;
      public static final int notification_action_tombstone = 2131558546;
      public static final int notification_template_custom_big = 2131558548;
      public static final int notification_template_icon_group = 2131558549;
      public static final int notification_template_part_chronometer = 2131558550;
      public static final int notification_template_part_time = 2131558551;

      private layout() {
      }
   }

   public static final class string {
      public static final int status_bar_notification_info_overflow = 2131755101;

      private string() {
      }
   }

   public static final class style {
      public static final int TextAppearance_Compat_Notification = 2131820839;
      public static final int TextAppearance_Compat_Notification_Info = 2131820840;
      public static final int TextAppearance_Compat_Notification_Line2 = 2131820841;
      public static final int TextAppearance_Compat_Notification_Time = 2131820842;
      public static final int TextAppearance_Compat_Notification_Title = 2131820843;
      public static final int Widget_Compat_NotificationActionContainer = 2131821011;
      public static final int Widget_Compat_NotificationActionText = 2131821012;

      private style() {
      }
   }

   public static final class styleable {
      public static final int[] ColorStateListItem;
      public static final int ColorStateListItem_alpha = 2;
      public static final int ColorStateListItem_android_alpha = 1;
      public static final int ColorStateListItem_android_color = 0;
      public static final int[] FontFamily;
      public static final int[] FontFamilyFont;
      public static final int FontFamilyFont_android_font = 0;
      public static final int FontFamilyFont_android_fontStyle = 2;
      public static final int FontFamilyFont_android_fontVariationSettings = 4;
      public static final int FontFamilyFont_android_fontWeight = 1;
      public static final int FontFamilyFont_android_ttcIndex = 3;
      public static final int FontFamilyFont_font = 5;
      public static final int FontFamilyFont_fontStyle = 6;
      public static final int FontFamilyFont_fontVariationSettings = 7;
      public static final int FontFamilyFont_fontWeight = 8;
      public static final int FontFamilyFont_ttcIndex = 9;
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 1;
      public static final int FontFamily_fontProviderFetchStrategy = 2;
      public static final int FontFamily_fontProviderFetchTimeout = 3;
      public static final int FontFamily_fontProviderPackage = 4;
      public static final int FontFamily_fontProviderQuery = 5;
      public static final int[] GradientColor;
      public static final int[] GradientColorItem;
      public static final int GradientColorItem_android_color = 0;
      public static final int GradientColorItem_android_offset = 1;
      public static final int GradientColor_android_centerColor = 7;
      public static final int GradientColor_android_centerX = 3;
      public static final int GradientColor_android_centerY = 4;
      public static final int GradientColor_android_endColor = 1;
      public static final int GradientColor_android_endX = 10;
      public static final int GradientColor_android_endY = 11;
      public static final int GradientColor_android_gradientRadius = 5;
      public static final int GradientColor_android_startColor = 0;
      public static final int GradientColor_android_startX = 8;
      public static final int GradientColor_android_startY = 9;
      public static final int GradientColor_android_tileMode = 6;
      public static final int GradientColor_android_type = 2;

      static {
         ColorStateListItem = new int[]{16843173, 16843551, 2130968628};
         FontFamily = new int[]{2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825};
         FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968818, 2130968826, 2130968827, 2130968828, 2130969161};
         GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
         GradientColorItem = new int[]{16843173, 16844052};
      }

      private styleable() {
      }
   }
}
