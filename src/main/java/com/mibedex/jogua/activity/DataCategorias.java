package com.mibedex.jogua.activity;

/**
 * A category of categorias.php (or categorias_incidencias.php), as the category spinners show it.
 */
public class DataCategorias extends DatoSpinner {
}
