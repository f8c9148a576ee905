package com.mibedex.jogua.activity;

/**
 * Marca del catalogo: id numerico, nombre y nombre del fichero de su icono.
 */
public class Marca {

    private int id;
    private String nombre;
    private String icono;

    public Marca(int id, String nombre, String icono) {
        this.id = id;
        this.nombre = nombre;
        this.icono = icono;
    }

    public int getId() {
        return id;
    }

    public String getnombre() {
        return nombre;
    }

    public String geticono() {
        return icono;
    }
}
