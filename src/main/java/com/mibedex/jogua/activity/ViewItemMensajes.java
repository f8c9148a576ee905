/*
 * Groups four TextView references for one chat message row.
 */
package com.mibedex.jogua.activity;

import android.widget.TextView;

class ViewItemMensajes {

    TextView txtMensajeMio;
    TextView txtMensajeNo;
    TextView txtFechaHoraMio;
    TextView txtFechaHoraNo;
}
