package com.mibedex.jogua.activity;

/**
 * A storage capacity of capacidad.php for the chosen model.
 */
public class DataCapacidad extends DatoSpinner {
}
