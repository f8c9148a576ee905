/*
 * Holds the endpoint strings for the address service and the field names it uses, grouped as
 * request URLs, keys for request parameters and tags for reading JSON responses. URL_GET_EMP and
 * URL_DELETE_EMP end in "?id=", so callers append the record id directly to them. The remaining
 * URLs take their data as request fields named by the KEY_ constants. Responses carry a "result"
 * array named by TAG_JSON_ARRAY, and its objects use the TAG_ names.
 */
package com.mibedex.jogua.activity;

public class Config {
    //URLs Address
    public static final String URL_ADD                      = "http://api.devstudio.example/sdocks/android_addresses_api/addEmp.php";
    public static final String URL_GET_ALL                  = "http://api.devstudio.example/sdocks/android_addresses_api/getAllAddresses.php";
    /**
     * Ends in "?id=", so the id is concatenated onto it; no separator is added here.
     */
    public static final String URL_GET_EMP                  = "http://api.devstudio.example/sdocks/android_addresses_api/getEmp.php?id=";
    public static final String URL_UPDATE_EMP               = "http://api.devstudio.example/sdocks/android_addresses_api/updateEmp.php";
    public static final String URL_DELETE_EMP               = "http://api.devstudio.example/sdocks/android_addresses_api/deleteEmp.php?id=";

    //Keys that will be used to send the request to php scripts
    public static final String KEY_ID                       = "id_address";
    /**
     * Each KEY_ string equals the TAG_ string for the same field, for example KEY_CITY and
     * TAG_CITY are both "city".
     */
    public static final String KEY_CIA                      = "cia";
    public static final String KEY_AD1                      = "ad1";
    public static final String KEY_PHONE                    = "phone";
    public static final String KEY_EXT                      = "ext";
    public static final String KEY_CITY                     = "city";
    public static final String KEY_STATE                    = "state";
    public static final String KEY_ZIP                      = "zip";
    public static final String KEY_AD2                      = "ad2";
    public static final String KEY_FN                       = "fn";
    public static final String KEY_LN                       = "ln";
    public static final String KEY_TYPE                     = "type";
    public static final String KEY_FROMTO                   = "fromto";
    public static final String KEY_USER                     = "user";
    /**
     * The only request key with no TAG_ counterpart; its value "emp_id" differs from the
     * "id_address" used by KEY_ID.
     */
    public static final String EMP_ID                       = "emp_id";

    //JSON Tags
    public static final String TAG_JSON_ARRAY               = "result";
    /**
     * Tags read from each object inside the "result" array; TAG_ID_ADDRESS uses the same
     * "id_address" string as KEY_ID.
     */
    public static final String TAG_ID_ADDRESS               = "id_address";
    public static final String TAG_CIA                      = "cia";
    public static final String TAG_AD1                      = "ad1";
    public static final String TAG_PHONE                    = "phone";
    public static final String TAG_EXT                      = "ext";
    public static final String TAG_CITY                     = "city";
    public static final String TAG_STATE                    = "state";
    public static final String TAG_ZIP                      = "zip";
    public static final String TAG_AD2                      = "ad2";
    public static final String TAG_FN                       = "fn";
    public static final String TAG_LN                       = "ln";
    public static final String TAG_TYPE                     = "type";
    public static final String TAG_FROMTO                   = "fromto";
    public static final String TAG_USER                     = "user";
}
