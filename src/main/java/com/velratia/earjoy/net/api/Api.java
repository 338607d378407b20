package com.velratia.earjoy.net.api;

/**
 * Where the app's two backends are. The system properties earjoy.api and earjoy.ai.api (settings, see
 * README) point them elsewhere, e.g. at the stand-in server on this machine.
 */
public class Api {
    /** The app backend: feedback, account, configuration. Ends with "/". */
    public static final String BASE_API = System.getProperty("earjoy.api", "https://api.example/");
    /** The AI backend: speech-to-text, translation, text-to-speech, chat. Ends with "/". */
    public static final String AI_GPT_BASE_API = System.getProperty("earjoy.ai.api", "https://ai.example/");
    /** App id and secret that sign the AI calls. */
    public static final String AI_APP_ID = System.getProperty("earjoy.ai.appid", "YOUR_APP_ID");
    /**
     * Like the other System.getProperty fields, this is read once when Api loads; a property set
     * later changes nothing.
     */
    public static final String AI_API_SECRET = System.getProperty("earjoy.ai.secret", "YOUR_API_SECRET");

    /**
     * Paths are relative to BASE_API and have no leading "/", because the bases end with one.
     */
    public static final String FEEDBACK_TYPES = "feedback/types";
    public static final String FEEDBACK = "feedback";
    /** Below AI_GPT_BASE_API: the chat service's access token for a uid, a chat reply, a translation. */
    public static final String AI_TOKEN = "chat/token";
    public static final String AI_CHAT = "chat";
    public static final String AI_TRANSLATE = "translate";
    /** Below AI_GPT_BASE_API: speech-to-text of a recorded file, GPT translation, text-to-speech. */
    public static final String AI_STT_FILE = "audio/stt/file";
    /**
     * Joined as AI_GPT_BASE_API + path, which is how ApiService.postAi builds the URL.
     */
    public static final String AI_GPT_TRANSLATE = "text/translate";
    public static final String AI_TTS = "audio/tts";
    /** GET with key = "pid-uid": the device project's capabilities, picture and EQ. */
    public static final String DEVICE_PROJECT = "device/project";
    /**
     * Sleep page paths, relative to BASE_API like the feedback ones.
     */
    public static final String SLEEP_TABS = "sleep/tabs";
    public static final String SLEEP_BANNER = "sleep/banner";
    public static final String SLEEP_LIST = "sleep/list";
    public static final String AD_CONFIG = "ad/config";
    /** GET: the interstitial ad configuration of every page slot (AdConfigData list). */
    public static final String AD_CONFIG_LIST = "ad/config/list";
    /** POST {uid}: registers the anonymous user. */
    public static final String TOURIST_REGISTER = "user/tourist";
    /** POST {refreshToken}: a new token pair (UserTokenVO). */
    public static final String TOKEN_REFRESH = "user/token/refresh";
    /** POST {account}: sends a login code to the phone or email. */
    public static final String SMS_CODE = "user/sms/code";
    /** POST {mobile, code}: the token pair when the code is the one sent. */
    public static final String LOGIN = "user/login";
    /** GET ?version=: the latest version (VersionData) for the installed one. */
    public static final String APP_VERSION = "app/version";
}
