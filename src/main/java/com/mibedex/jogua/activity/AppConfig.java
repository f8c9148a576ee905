/*
 * Builds each server script address by joining one shared base path to a PHP script name. Every
 * constant is a compile-time string, so changing the base here moves all of them at once.
 */
package com.mibedex.jogua.activity;

/**
 * Direcciones de los scripts del servidor.
 */
public class AppConfig {
    /**
     * Ends with a slash, which each concatenation below relies on to form a valid path such as
     * base plus "login.php".
     */
    private static final String API = "https://backend.example/android_api/";

    public static final String URL_LOGIN = API + "login.php";
    public static final String URL_REGISTER = API + "register.php";
    public static final String URL_PASSWORD = API + "recuperar_password.php";
    public static final String URL_UPDATE_USER = API + "update_user.php";
    public static final String URL_CREAR_INCIDENCIA = API + "crear_incidencia.php";
    public static final String URL_CREAR_MENSAJE_CHAT = API + "crear_mensaje_chat.php";
    public static final String URL_CREAR_TICKET = API + "crear_ticket.php";
    public static final String URL_ENVIAR_SOLICITUD_VD = API + "enviar_solicitud_vd.php";
    public static final String URL_MARCAR_LEIDOS = API + "marcar_leidos.php";
    public static final String URL_PUBLICAR_ALARMA = API + "publicar_alarma.php";
    public static final String URL_PUBLICAR_DISPOSITIVO = API + "publicar_dispositivo.php";
}
