/*
 * A value object for one device model, holding a numeric id, name, icon file name, category and
 * brand. These are set once in the constructor and afterwards only read; the model adapters show
 * the name and icon and save the id when a row is tapped.
 */
package com.mibedex.jogua.activity;

public class Modelo {

    private int  id;
    private String nombre;
    private String icono;
    private String categoria;
    private String marca;

    public Modelo(int id, String nombre, String icono, String categoria, String marca) {
        this.id = id;
        this.nombre = nombre;
        this.icono = icono;
        this.categoria = categoria;
        this.marca = marca;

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

    public String getCategoria() {
        return categoria;
    }

    public String getMarca() {
        return marca;
    }
}
