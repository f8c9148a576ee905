/*
 * Holds one device listing as a mutable record: an int key, a boxed Double price and distance, and
 * strings for everything else, including coordinates and up to five photo names. The constructor
 * takes all 22 values by position, and each getter or setter then reads or overwrites a single
 * field. No value is checked, parsed or converted anywhere here, so whatever a caller passes in is
 * what later readers get back.
 */
package com.mibedex.jogua.activity;

/**
 * Conjunto de getters y setters que conforman nuestro objeto producto
 */
public class Dispositivo {

    /**
     * Primitive int, so it can never be null and holds 0 unless a value is given.
     */
    private int id_dispositivo;
    private String usuario_dispositivo;
    private String fecha_dispositivo;
    /**
     * Boxed Double, so null is allowed and passes through the getter unchanged; a reader that
     * calls a method on the result, such as toString, will throw on null.
     */
    private Double precio_dispositivo;
    private String garantia;
    private String estado;
    private String estado_publicacion;
    /**
     * The field, getter and setter all use this spelling, so any rename has to change all three
     * and every caller together.
     */
    private String lozalizacion;
    private String comentarios;
    /**
     * Kept separately from modelo_del_dispositivo further down; neither field is ever derived from
     * the other.
     */
    private String modelo_dispositivo;
    /**
     * These five photo fields hold plain strings with no required form here, and any of them may
     * be null or empty, since nothing checks them.
     */
    private String foto_dispositivo;
    private String foto2;
    private String foto3;
    private String foto4;
    private String foto5;
    private String hora_dispositivo;
    private String modelo_del_dispositivo;
    private String logo_marca;
    //IDM DE MODELO del producto
    private String id;
    /**
     * Coordinates are stored as text, so a caller doing any arithmetic must parse them first and
     * handle text that is not a number.
     */
    private String lat;
    private String lon;
    /**
     * Like the price, this is a nullable Double and is only stored, never computed here.
     */
    private Double dist;


    /**
     * Constructor de nuestro objeto Dispositivo
     */
    public Dispositivo(int id_dispositivo, String usuario_dispositivo, String fecha_dispositivo, Double precio_dispositivo, String garantia, String estado,
                   String estado_publicacion, String lozalizacion, String comentarios, String modelo_dispositivo, String foto_dispositivo, String foto2,
                   String foto3, String foto4, String foto5, String hora_dispositivo, String modelo_del_dispositivo, String logo_marca, String id, String lat, String lon, Double dist) {
        // Each parameter is assigned to the field of the same name, in declaration order. Most
        // parameters share the String type, so passing two of them in swapped positions still
        // compiles and silently stores each value in the wrong field.
        this.id_dispositivo = id_dispositivo;
        this.usuario_dispositivo = usuario_dispositivo;
        this.fecha_dispositivo = fecha_dispositivo;
        this.precio_dispositivo = precio_dispositivo;
        this.garantia = garantia;
        this.estado = estado;
        this.estado_publicacion = estado_publicacion;
        this.lozalizacion = lozalizacion;
        this.comentarios = comentarios;
        this.modelo_dispositivo = modelo_dispositivo;
        this.foto_dispositivo = foto_dispositivo;
        this.foto2 = foto2;
        this.foto3 = foto3;
        this.foto4 = foto4;
        this.foto5 = foto5;
        this.hora_dispositivo = hora_dispositivo;
        this.modelo_del_dispositivo = modelo_del_dispositivo;
        this.logo_marca = logo_marca;
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.dist = dist;
    }

    public int getid_dispositivo() {
        return id_dispositivo;
    }

    public void setid_dispositivo(int id_dispositivo) {
        this.id_dispositivo = id_dispositivo;
    }

    public String getusuario_dispositivo() {
        return usuario_dispositivo;
    }

    public void setusuario_dispositivo(String usuario_dispositivo) {
        this.usuario_dispositivo = usuario_dispositivo;
    }

    public String getlat() {
        return lat;
    }

    public void setlat(String lat) {
        this.lat = lat;
    }

    public String getlon() {
        return lon;
    }

    public void setlon(String lon) {
        this.lon = lon;
    }

    /**
     * Returns the stored boxed value, which may be null if null was passed to the constructor or
     * setter.
     */
    public Double getdist() {
        return dist;
    }

    public void setdist(Double dist) {
        this.dist = dist;
    }

    public String getfecha_dispositivo() { return fecha_dispositivo; }

    public void setfecha_dispositivo(String fecha_dispositivo) {
        this.fecha_dispositivo = fecha_dispositivo;
    }

    public Double getprecio_dispositivo() { return precio_dispositivo; }

    public void setprecio_dispositivo(Double precio_dispositivo) {
        this.precio_dispositivo = precio_dispositivo;
    }

    public String getgarantia() {
        return garantia;
    }

    public void setgarantia(String garantia) {
        this.garantia = garantia;
    }

    public String getestado() {
        return estado;
    }

    public void setestado(String estado) {
        this.estado = estado;
    }

    public String getestado_publicacion() {
        return estado_publicacion;
    }

    public void setestado_publicacion(String estado_publicacion) {
        this.estado_publicacion = estado_publicacion;
    }

    public String getlozalizacion() {
        return lozalizacion;
    }

    /**
     * Overwrites the value without any check, exactly like every other setter in this class.
     */
    public void setlozalizacion(String lozalizacion) { this.lozalizacion = lozalizacion; }

    public String getcomentarios() { return comentarios; }

    public void setcomentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getmodelo_dispositivo() {
        return modelo_dispositivo;
    }

    public void setmodelo_dispositivo(String modelo_dispositivo) {
        this.modelo_dispositivo = modelo_dispositivo;
    }

    public String getfoto_dispositivo() { return foto_dispositivo; }

    public void setfoto_dispositivo(String foto_dispositivo) {
        this.foto_dispositivo = foto_dispositivo;
    }

    public String getfoto2() { return foto2; }

    public void setfoto2(String foto2) {
        this.foto2 = foto2;
    }

    public String getfoto3() {
        return foto3;
    }

    public void setfoto3(String foto3) {
        this.foto3 = foto3;
    }

    public String getfoto4() {
        return foto4;
    }

    public void setfoto4(String foto4) {
        this.foto4 = foto4;
    }

    public String getfoto5() {
        return foto5;
    }

    public void setfoto5(String foto5) {
        this.foto5 = foto5;
    }

    public String gethora_dispositivo() {
        return hora_dispositivo;
    }

    public void sethora_dispositivo(String hora_dispositivo) {
        this.hora_dispositivo = hora_dispositivo;
    }

    public String getmodelo_del_dispositivo() {
        return modelo_del_dispositivo;
    }

    public void setmodelo_del_dispositivo(String modelo_del_dispositivo) {
        this.modelo_del_dispositivo = modelo_del_dispositivo;
    }

    public String getlogo_marca() {
        return logo_marca;
    }

    public void setlogo_marca(String logo_marca) {
        this.logo_marca = logo_marca;
    }

    /**
     * Returns the String id field, which is a separate value from the int returned by
     * getid_dispositivo; the two are never compared or kept in step.
     */
    public String getid() { return id; }

    public void setid(String id) {
        this.id = id;
    }


}
