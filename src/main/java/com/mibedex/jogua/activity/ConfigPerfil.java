/*
 * Collects the profile and report endpoint strings, an upload target, the JSON field names of user
 * and report records, the array key "result" and a folder name for uploaded images.
 */
package com.mibedex.jogua.activity;

public class ConfigPerfil {

    //URL to our JSON data
    public static final String DATA_URL = "http://api.devstudio.example/sdocks/android_login_api/get_user_perfil.php?id=";
    /**
     * Like DATA_URL, this ends in "?id=", so the caller appends the id straight onto the string.
     */
    public static final String DATA_REPORTE = "http://reports.example/android_login_api/get_reporte.php?id=";

    public static final String FILE_UPLOAD_URL = "http://192.168.0.104/AndroidFileUpload/fileUpload.php";

    //Tags used in the JSON String
    public static final String KEY_NAME                         = "name";
    public static final String KEY_EMAIL                        = "email";
    /**
     * KEY_ID_USER is "id" while KEY_ID just below is "id_user"; the two names refer to different
     * JSON fields.
     */
    public static final String KEY_ID_USER                      = "id";

    public static final String KEY_ID      = "id_user";
    public static final String KEY_NOMBRE_INSTRUMENTO = "nombre_instrumento";
    public static final String KEY_SERIE_INSTRUMENTO = "serie_instrumento";
    public static final String KEY_UNIDAD     = "unidad";
    public static final String KEY_FALLA     = "falla";
    public static final String KEY_NOMBRE     = "nombre";
    public static final String KEY_APELLIDOS     = "apellidos";
    public static final String KEY_AREA     = "area";
    public static final String KEY_CELULAR     = "celular";
    public static final String KEY_NUMERO     = "numero";
    public static final String KEY_STATUS     = "status";
    public static final String KEY_NIVEL_USUARIO     = "nivel_usuario";
    public static final String KEY_FECHA_REPORTE    = "fechareporte";
    public static final String KEY_FECHA_SOLUCION    = "fechasolucion";
    public static final String KEY_CEL_VERIFICADO    = "cel_verificado";
    public static final String KEY_ARCHIVO    = "archivo";
    public static final String KEY_IMAGEN    = "imagen";

    /**
     * The same "result" array key as Config.TAG_JSON_ARRAY.
     */
    public static final String JSON_ARRAY                       = "result";

    //Image directory name
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
}
