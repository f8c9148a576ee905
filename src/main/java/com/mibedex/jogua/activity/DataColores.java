package com.mibedex.jogua.activity;

/**
 * A colour of colores.php for the chosen model.
 */
public class DataColores extends DatoSpinner {
}
