/*
 * Holds one search alarm as twelve plain strings. The constructor sets them once, and they are
 * read back through getters for location, model, colour, distance, maximum price and date.
 */
package com.mibedex.jogua.activity;

/**
 * Search alarm row from mis_alarmas.php, every field as text. modelo_dispositivo carries the model
 * name.
 */
public class Alarma {

    private String id_alarma;
    private String usuario_alarma;
    private String garantia;
    private String estado;
    private String localizacion;
    private String modelo_dispositivo;
    /**
     * Coordinates stay as text and are never parsed here, so any number formatting is left to
     * whoever reads them.
     */
    private String lat;
    private String lon;
    private String color;
    /**
     * Kept as the server's text, with no unit or range check.
     */
    private String distancia_alarma;
    private String precio_max_alarma;
    private String fecha_alarma;

    /**
     * Arguments are assigned in declaration order with no parsing, validation or null check. A
     * value the caller could not read therefore arrives exactly as passed.
     */
    public Alarma(String id_alarma, String usuario_alarma, String garantia, String estado, String localizacion,
                  String modelo_dispositivo, String lat, String lon, String color, String distancia_alarma,
                  String precio_max_alarma, String fecha_alarma) {
        this.id_alarma = id_alarma;
        this.usuario_alarma = usuario_alarma;
        this.garantia = garantia;
        this.estado = estado;
        this.localizacion = localizacion;
        this.modelo_dispositivo = modelo_dispositivo;
        this.lat = lat;
        this.lon = lon;
        this.color = color;
        this.distancia_alarma = distancia_alarma;
        this.precio_max_alarma = precio_max_alarma;
        this.fecha_alarma = fecha_alarma;
    }

    public String getlocalizacion() {
        return localizacion;
    }

    public String getmodelo_dispositivo() {
        return modelo_dispositivo;
    }

    public String getcolor() {
        return color;
    }

    public String getdistancia_alarma() {
        return distancia_alarma;
    }

    public String getprecio_max_alarma() {
        return precio_max_alarma;
    }

    public String getfecha_alarma() {
        return fecha_alarma;
    }
}
