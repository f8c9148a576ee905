package com.mibedex.jogua.activity;

/**
 * Elemento con nombre, padre de @Item.
 */
public class BaseItem {
    private final String nombre;

    public BaseItem(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }
}
