package com.mibedex.jogua.activity;

/**
 * Clase hija de @BaseItem para instanciar un @Item
 */
public class Item extends BaseItem {
    /**
     * Passes nombre straight to BaseItem and adds no state of its own.
     */
    public Item(String nombre) {
        super(nombre);
    }
}
