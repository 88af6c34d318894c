/*
 * Collects the app's fixed values in one place: API endpoint URLs, HTTP method and header strings,
 * date patterns, keys, numeric bounds, enums and request codes. Each endpoint URL is built by
 * string concatenation from URL_Root when the class is first initialized, so one root value moves
 * all of them together.
 */
package com.lanvirix.checkin19.common;

public class Constants {

    /**
     * The API server, read once from the system property checkin19.url_root so that a run can
     * point the app at another server; without it, the real server.
     */
    public static final String URL_Root = System.getProperty("checkin19.url_root", "https://eticket.danang.gov.vn");
    /**
     * Each endpoint below is URL_Root_API plus a path, so URL_Login is the root followed by
     * /api/v1/auth/login. These are fixed at class initialization, so the system property only
     * counts if it is set before Constants is first used.
     */
    public static final String URL_Root_API = URL_Root + "/api/v1";

    public static final String URL_Login = URL_Root_API + "/auth/login";
    public static final String URL_CheckIn = URL_Root_API + "/histories/check-in";
    public static final String URL_CheckOut = URL_Root_API + "/histories/check-out";
    public static final String URL_SignUp = URL_Root_API + "/auth/signup/owner-place";
    public static final String URL_Create_ticket = URL_Root_API + "/tickets";
    public static final String URL_Me = URL_Root_API + "/me";
    public static final String URL_PlaceTypes = URL_Root_API + "/placeTypes";
    public static final String URL_Histories = URL_Root_API + "/histories/count";
    public static final String URL_InfoHolderByNumber = URL_Root_API + "/tickets/number";
    /**
     * URL_InfoHolder, URL_Tickets and URL_Create_ticket all hold the same string; they are
     * separate fields, so editing one leaves the others unchanged.
     */
    public static final String URL_InfoHolder = URL_Root_API + "/tickets";
    public static final String URL_Tickets = URL_Root_API + "/tickets";
    public static final String URL_Holders = URL_Root_API + "/holders";
    public static final String URL_Places = URL_Root_API + "/places";


    public static final String URL_Device_Token = URL_Root_API + "/deviceTokens";
    public static final String URL_CHANGE_PASSWORD = URL_Root_API + "/auth/change-password";


    public static final String Shared_Preference_Key = "Checkin19";

    /* POST, PUT, DELETE, GET */
    public static final String HTTP_Method_Get = "GET";
    public static final String HTTP_Method_Post = "POST";
    public static final String HTTP_Method_Put = "PUT";
    public static final String HTTP_Method_Delete = "DELETE";

    /* Header */
    public static final String ContentType_Json = "application/json";
    public static final String Character_Code_UTF8 = "UTF-8";
    public static final String ContentType = "Content-Type";

    /**
     * Same -1 as ErrorCodes.INVALID_RESPONSE_CODE; it lies outside the HTTP status range, so it
     * cannot be mistaken for a real reply code.
     */
    public static final int UNDEFINED_RESPONSE_CODE = -1;
    public static final int Limit_Bookmark = 25;
    /**
     * The quoted T and Z are literal text, so a formatter writes a plain Z whatever its own time
     * zone, and parsing does not read the Z as an offset.
     */
    public static final String Format_DateTime = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Quoted parts are literal: a time of 14:05 comes out as 14h05, then the quoted word, then
     * day, month and year separated by slashes.
     */
    public static final String Format_DateTimeOutPut = "HH'h'mm 'ngày' dd/MM/yyyy";
    public static final String NotAvailableInformation = "N/A";
    public static final String Default_Invalid_Birthday = "1900-01-01T05:00:00.000Z";

    public static final String Key_Login_Email = "email";
    public static final String Key_Login_Password = "password";

    public static final String Shared_App_Installed_Key_v1 = "Checkin19_Installed_v1";
    public static final String Key_Is_App_Already_Open_Before = "isAppAlreadyOpenedBefore";

    public static final String AUTO_SCAN = "AUTO_SCAN";

    // filters
    public static final int MIN_DISTANCE = 2;
    public static final int MAX_DISTANCE = 160;
    public static final int MIN_AGE = 18;
    public static final int MAX_AGE = 60;
    // avatar
    public static final int MAX_AVATAR_COUNT = 6;
    public static final String ImageExtension_JPEG = ".jpeg";


    // login
    public enum LoginType {
        FACEBOOK,
        AIKO,
    }

    public enum Gender {
        MALE,
        FEMALE,
        BOTH,
    }

    public enum ImageSize {
        SIZE_50,
        SIZE_100,
        SIZE_200,
        SIZE_300,
        SIZE_400,
        SIZE_700,
    }

    public enum Relation {
        NORMAL,
        LIKE,
        DISLIKE,
        BLOCK,
        VIEW,
        VIEWED_YOU,
        MATCH,
        LIKED_YOU,
    }

    public enum RestaurantType {
        RESTAURANT,
        PROMOTION,
        NIGHT_LIFE,
        FASHION,
        ART,
    }

    public enum BookmarkRestaurantType {
        RESTAURANT,
        PROMOTION,
    }

    public enum RestaurantFeedback {
        DISLIKE,
        LIKE,
    }

    public enum SortRestaurant {
        POPULARITY,
        PROMOTION,
    }

    public enum AikoMessageType {
        NORMAL_MESSAGE, IMAGE, SHARE_RESTAURANT, SHARE_PROMOTION,
    }

    public enum ChatStatus {
        ONLINE,
        OFFLINE,
    }

    // request code
    public class REQUEST_CODE {
        // start with 1000
        public static final int RELATION = 1001;
        public static final int CHECK_SETTINGS = 1002;
        public static final int SELECT_PICTURE = 1003;
        public static final int CAMERA = 1004;
        public static final int FAVOURITE_FOODS = 1005;
        public static final int RESTAURANT_FEEDBACK = 1006;
        public static final int SETTINGS = 1007;
        public static final int REDEEM = 1008;
        public static final int DATING_SETTINGS = 1009;
        public static final int COACH_MARK = 1010;
        public static final int PROFESSIONAL_ATTRIBUTE = 1011;
        public static final int REQUEST_CODE_QR_SCAN = 1012;
    }
}
