package com.mibedex.jogua.helper;

/**
 * Session holder of the login screen; the session itself is kept in the "MisDatos" preferences.
 */
public class SessionManager {
}
