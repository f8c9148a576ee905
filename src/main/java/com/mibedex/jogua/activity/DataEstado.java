package com.mibedex.jogua.activity;

/**
 * A condition (state) of estado.php.
 */
public class DataEstado extends DatoSpinner {
}
