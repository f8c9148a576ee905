package com.mibedex.jogua;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * STAND-IN for the outside billing (card/PayPal) payment service, which cannot be reached here.
 * It charges nothing: every payment answers unpaid (null). Only test code, in this package,
 * can switch it to paid; the app's classes cannot.
 */
public final class ServicioPago {

    private static boolean pagado;

    static void setPagado(boolean p) {
        pagado = p;
    }

    /** Asks the service to pay the amount; returns the confirmation ({"response":{"id","state"}}) or null when unpaid. */
    public static String pagar(String importe) throws JSONException {
        if (!pagado) {
            return null;
        }
        JSONObject response = new JSONObject().put("id", "PAY-" + UUID.randomUUID()).put("state", "approved").put("amount", importe);
        return new JSONObject().put("response", response).toString();
    }
}
