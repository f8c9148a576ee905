package com.mibedex.jogua.activity;

/**
 * An entry of a catalogue list (categoría, color, capacidad, RAM, garantía, estado) shown in a spinner.
 */
public class DatoSpinner {
    private String id;
    private String nombre;
    private String icono;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }

    /** The spinner shows this text. */
    @Override
    public String toString() {
        return nombre;
    }
}
