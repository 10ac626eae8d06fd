/*
 * Holds the server endpoint addresses as string constants that callers pass to
 * Network.networkCommunicate. It also has url(int), which builds an address from a fixed prefix
 * and an entry of the ADD table for the integer overload of networkCommunicate.
 */
package com.belnodex.paintmaster.network;

public class API {
    /**
     * Common prefix of the endpoints. The constants below and url(int) each spell it out in full,
     * so changing the server means editing every literal, not just this one.
     */
    public static final String BASE = "https://api.artboard.example/app/";

    public static final String USER_REGISTER_API = "https://api.artboard.example/app/UserRegister.php";
    public static final String LOGIN_API = "https://api.artboard.example/app/UserLogin.php";
    public static final String UPLOAD_VIDEO_API ="https://api.artboard.example/app/UserUploadVideos.php";
    public static final String UPLOAD_IMAGE_API ="https://api.artboard.example/app/UploadPaintImage.php";
    public static final String ForgetPassword="https://api.artboard.example/app/ForgotPassword.php";
    public static final String VerifyOtpForgotPassword ="https://api.artboard.example/app/VerifyOtpForgotPassword.php" ;
    public static final String VIDOF_WEEK ="https://api.artboard.example/app/VideoOfTheWeek.php" ;
    public static final String GET_VIDELIST = "https://api.artboard.example/app/VideosList.php";
    public static final String GET_IMAGELIST = "https://api.artboard.example/app/ListPaintImage.php";
    public static final String UPLOAD_USER_PROFILE_PIC ="https://api.artboard.example/app/UserUploadProfilePic.php";
    public static final String GET_USER_DETAIL_API = "https://api.artboard.example/app/GetUserDetails.php";
    public static final String PERSONAL_DETAILS_API = "https://api.artboard.example/app/SavePersonalDetails.php";
    public static final String ACTIVE_SOCIAL_MEDIA_API = "https://api.artboard.example/app/UserSocialDetails.php";
    public static final String IMG_WEEK ="https://api.artboard.example/app/ImageOfTheWeek.php" ;
    public static final String CHANGE_PASSWORD_API = "https://api.artboard.example/app/UserChangePassword.php";
    public static final String CONTACT_US_API = "https://api.artboard.example/app/UserContactMe.php";
    /**
     * Also serves image likes: ImagelistAdapter posts to it with type set to Image.
     */
    public static final String LIKE_VIDEOS = "https://api.artboard.example/app/likes.php";
    /**
     * Used by ImagelistAdapter.deleteImage together with the media_id and username fields.
     */
    public static final String Image_delete = "https://api.artboard.example/app/delete_image.php";
    public static final String delete_Video = "https://api.artboard.example/app/delete_video.php";

    /**
     * Suffixes looked up by url(int).
     */
    private static final String[] ADD = {
            ""
    };

    /**
     * pos must be an index within ADD, otherwise the lookup throws ArrayIndexOutOfBoundsException.
     */
    public static String url(int pos){
        return "https://api.artboard.example/app/" + ADD[pos];
    }
}
