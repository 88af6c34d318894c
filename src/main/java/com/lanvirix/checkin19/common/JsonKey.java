/*
 * Names the JSON field keys, plus one header name, that request and response code reads and
 * writes, grouped by API call. Each is a string literal, so it is a compile-time constant copied
 * into calling classes when they compile; changing a value needs those callers rebuilt. Many
 * groups reuse the same string under different names, so one group can be edited without touching
 * another.
 */
package com.lanvirix.checkin19.common;

public class JsonKey {

    public static final String Checkin19_Email = "email";
    public static final String Checkin19_Password = "password";
    public static final String FB_Token = "fb_token";
    /**
     * Authorization is the standard HTTP header name for credentials, not a body field.
     */
    public static final String App_Token = "Authorization";

    public static final String Login_Message = "message";

    // SignUp
    public static final String SignUp_Name = "name";
    /**
     * The string email appears under four names here (Checkin19_Email, SignUp_Email,
     * GetUserByLocation_User_Email, ForgotPassword_Email); changing one alters only the calls that
     * use that name.
     */
    public static final String SignUp_Email = "email";
    public static final String SignUp_Password = "password";
    public static final String SignUp_Gender = "gender";
    public static final String SignUp_AboutMe = "about_me";
    public static final String SignUp_Birthday = "birthday";
    public static final String SignUp_Phone = "phone";
    public static final String SignUp_Avatar = "avatar";

    public static final String SignUp_Message = "message";

    public static final String Provider = "provider";

    /* keys for generic data(message, error, code) */
    public static final String Error = "error";
    public static final String Code = "code";
    public static final String Message = "message";
    public static final String Data = "data";

    // my info
    public static final String MyInfo_Data = "data";

    // upload avatar
    public static final String UploadAvatar_Url = "url";

    // get users by relation
    public static final String GetUsersByRelationship_RelationCode = "relationship_code";
    public static final String GetUsersByRelationship_Page = "page";
    public static final String GetUsersByRelationship_Data = "data";
    public static final String GetUsersByRelationship_TotalPage = "total_page";

    // get users by location
    public static final String GetUserByLocation_Latitude = "latitude";
    public static final String GetUserByLocation_Longitude = "longitude";
    public static final String GetUserByLocation_Data = "data";
    public static final String GetUserByLocation_Page = "page";

    public static final String GetUserByLocation_Users = "users";
    /**
     * The string _id has an underscore, unlike Place_Id below, which is plain id; a key must match
     * the field name exactly, so the two cannot be swapped.
     */
    public static final String GetUserByLocation_User_Id = "_id";
    public static final String GetUserByLocation_User_Name = "name";
    public static final String GetUserByLocation_User_Email = "email";
    public static final String GetUserByLocation_User_Photo = "photo";
    public static final String GetUserByLocation_User_Location = "location";
    public static final String GetUserByLocation_User_DeviceToken = "device_token";
    public static final String GetUserByLocation_User_FbId = "fb_id";
    public static final String GetUserByLocation_User_FbToken = "fb_token";
    public static final String GetUserByLocation_User_From = "address";
    public static final String GetUserByLocation_User_Gender = "gender";
    public static final String GetUserByLocation_User_Birthday = "birthday";
    public static final String GetUserByLocation_User_About = "about_me";
    public static final String GetUserByLocation_User_Personal = "personal";
    public static final String GetUserByLocation_User_Height = "height";
    public static final String GetUserByLocation_User_Coordinates = "coordinates";
    /**
     * lat and lng are different strings from the latitude and longitude keys above, so the two
     * pairs are not interchangeable.
     */
    public static final String GetUserByLocation_User_Coordinates_latitude = "lat";
    public static final String GetUserByLocation_User_Coordinates_longitude = "lng";
    public static final String GetUserByLocation_User_Job = "job";
    public static final String GetUserByLocation_User_PageLimit = "page_limit";
    public static final String GetUserByLocation_User_TotalPage = "total_page";
    public static final String GetUserByLocation_User_FavouritePlaces = "favorite_place";
    public static final String GetUserByLocation_User_MutualFriends = "mutual_friends";
    public static final String GetUserByLocation_User_MutualInterests = "mutual_interest";
    public static final String GetUserByLocation_User_Phone = "phone";
    public static final String GetUserByLocation_User_Status = "status";

    // settings
    public static final String Setting_MinAge = "min_age";
    public static final String Setting_MaxAge = "max_age";
    public static final String Setting_Radius = "radius";
    public static final String Setting_GenderInterest = "gender_interest";

    /**
     * The same status string as GetUserByLocation_User_Status.
     */
    public static final String Setting_Update_Status = "status";
    public static final String Setting_Update_Error = "error";

    public static final String Setting_Settings = "setting";
    public static final String Setting_Data = "data";
    public static final String Setting_Error = "error";

    // update relation
    public static final String UpdateRelation_UserId = "b_id";
    public static final String UpdateRelation_Action = "action";


    // food tag
    public static final String FoodTag_Id = "_id";
    public static final String FoodTag_Name = "name";

    // forgot password
    public static final String ForgotPassword_Email = "email";

    public static final String Place_Name = "name";
    public static final String Place_Id = "id";
    /**
     * createdAt and updatedAt are camelCase while most keys here are snake_case, so each must be
     * kept exactly as written.
     */
    public static final String Place_CreatedAt = "createdAt";
    public static final String Place_UpdatedAt = "updatedAt";

}
