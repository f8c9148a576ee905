/*
 * Endpoint strings for uploading an image, uploading its name and fetching the image list; the
 * first two share one host and script folder.
 */
package com.mibedex.jogua.activity;

public class Constants {

    public static final String UPLOAD_URL               = "http://api.devstudio.example/sdocks/android_login_api/upload.php";
    public static final String UPLOAD_NAME              = "http://api.devstudio.example/sdocks/android_login_api/upload_name.php";
    public static final String IMAGES_URL               = "http://192.168.94.1/AndroidImageUpload/getImages.php";
}
