package io.nlopez.clusterer;

public final class R {
    public static final class attr {
        public static final int cameraBearing = 2130772266;
        public static final int cameraTargetLat = 2130772267;
        public static final int cameraTargetLng = 2130772268;
        public static final int cameraTilt = 2130772269;
        public static final int cameraZoom = 2130772270;
        public static final int circleCrop = 2130772264;
        public static final int imageAspectRatio = 2130772263;
        public static final int imageAspectRatioAdjust = 2130772262;
        public static final int liteMode = 2130772271;
        public static final int mapType = 2130772265;
        public static final int uiCompass = 2130772272;
        public static final int uiMapToolbar = 2130772280;
        public static final int uiRotateGestures = 2130772273;
        public static final int uiScrollGestures = 2130772274;
        public static final int uiTiltGestures = 2130772275;
        public static final int uiZoomControls = 2130772276;
        public static final int uiZoomGestures = 2130772277;
        public static final int useViewLifecycle = 2130772278;
        public static final int zOrderOnTop = 2130772279;
    }

    public static final class color {
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837665;
        public static final int common_ic_googleplayservices = 2130837686;
        public static final int ic_plusone_medium_off_client = 2130837752;
        public static final int ic_plusone_small_off_client = 2130837753;
        public static final int ic_plusone_standard_off_client = 2130837754;
        public static final int ic_plusone_tall_off_client = 2130837755;
        public static final int powered_by_google_dark = 2130837791;
        public static final int powered_by_google_light = 2130837792;
    }

    public static final class id {
        public static final int adjust_height = 2131427385;
        public static final int adjust_width = 2131427386;
        public static final int hybrid = 2131427387;
        public static final int none = 2131427348;
        public static final int normal = 2131427344;
        public static final int satellite = 2131427388;
        public static final int terrain = 2131427389;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492874;
    }

    public static final class string {
        public static final int common_google_play_services_api_unavailable_text = 2131099696;
        public static final int common_google_play_services_enable_button = 2131099697;
        public static final int common_google_play_services_enable_text = 2131099698;
        public static final int common_google_play_services_enable_title = 2131099699;
        public static final int common_google_play_services_install_button = 2131099700;
        public static final int common_google_play_services_install_text_phone = 2131099701;
        public static final int common_google_play_services_install_text_tablet = 2131099702;
        public static final int common_google_play_services_install_title = 2131099703;
        public static final int common_google_play_services_invalid_account_text = 2131099704;
        public static final int common_google_play_services_invalid_account_title = 2131099705;
        public static final int common_google_play_services_network_error_text = 2131099706;
        public static final int common_google_play_services_network_error_title = 2131099707;
        public static final int common_google_play_services_notification_ticker = 2131099708;
        public static final int common_google_play_services_sign_in_failed_text = 2131099713;
        public static final int common_google_play_services_sign_in_failed_title = 2131099714;
        public static final int common_google_play_services_unknown_issue = 2131099715;
        public static final int common_google_play_services_unsupported_text = 2131099716;
        public static final int common_google_play_services_unsupported_title = 2131099717;
        public static final int common_google_play_services_update_button = 2131099718;
        public static final int common_google_play_services_update_text = 2131099719;
        public static final int common_google_play_services_update_title = 2131099720;
        public static final int common_google_play_services_updating_text = 2131099721;
        public static final int common_google_play_services_updating_title = 2131099722;
        public static final int common_open_on_phone = 2131099724;
        public static final int common_signin_button_text = 2131099725;
        public static final int common_signin_button_text_long = 2131099726;
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0x00000002;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000000;
        public static final int[] LoadingImageView = {
                2130772262, 2130772263, 2130772264
        };
        public static final int MapAttrs_cameraBearing = 0x00000001;
        public static final int MapAttrs_cameraTargetLat = 0x00000002;
        public static final int MapAttrs_cameraTargetLng = 0x00000003;
        public static final int MapAttrs_cameraTilt = 0x00000004;
        public static final int MapAttrs_cameraZoom = 0x00000005;
        public static final int MapAttrs_liteMode = 0x00000006;
        public static final int MapAttrs_mapType = 0x00000000;
        public static final int MapAttrs_uiCompass = 0x00000007;
        public static final int MapAttrs_uiMapToolbar = 0x0000000f;
        public static final int MapAttrs_uiRotateGestures = 0x00000008;
        public static final int MapAttrs_uiScrollGestures = 0x00000009;
        public static final int MapAttrs_uiTiltGestures = 0x0000000a;
        public static final int MapAttrs_uiZoomControls = 0x0000000b;
        public static final int MapAttrs_uiZoomGestures = 0x0000000c;
        public static final int MapAttrs_useViewLifecycle = 0x0000000d;
        public static final int MapAttrs_zOrderOnTop = 0x0000000e;
        public static final int[] MapAttrs = {
                2130772265, 2130772266, 2130772267, 2130772268, 2130772269, 2130772270,
                2130772271, 2130772272, 2130772273, 2130772274, 2130772275, 2130772276,
                2130772277, 2130772278, 2130772279, 2130772280, 2130772281
        };
    }
}
