package com.mibedex.jogua.activity;

/**
 * A warranty length of garantia.php.
 */
public class DataGarantia extends DatoSpinner {
}
