package com.mibedex.jogua.activity;

/**
 * A RAM size of ram.php for the chosen model.
 */
public class DataRAM extends DatoSpinner {
}
