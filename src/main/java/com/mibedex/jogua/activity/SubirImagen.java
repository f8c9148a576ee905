/*
 * Uploads a picked image in a background task. It reads the whole content URI into memory, posts
 * it as multipart form data with the folder and user fields, and reads the saved name from the
 * JSON answer. The result, or null on any failure, is handed to the listener on the main thread.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Sube una imagen elegida en el dispositivo a Constants.UPLOAD_URL (carpeta dispositivos, usuarios o incidencias)
 * y entrega el nombre con que el servidor la guardó, o null si no se pudo subir.
 */
public class SubirImagen {

    public static void subir(final Context ctx, final Uri imagen, final String carpeta, final String usuario,
                             final Response.Listener<String> listo) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // try-with-resources closes the stream. Any exception from here to the JSON parse
                // is caught below and becomes a null result.
                try (InputStream in = ctx.getContentResolver().openInputStream(imagen)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read reports the end of the stream, so the whole
                    // file sits in memory before sending.
                    for (int leidos; (leidos = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, leidos);
                    }
                    byte[] datos = out.toByteArray();
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("carpeta", carpeta)
                            .addFormDataPart("usuario", usuario)
                            .addFormDataPart("imagen", "imagen.png", RequestBody.create(MediaType.parse("image/*"), datos))
                            .build();
                    Request request = new Request.Builder().url(Constants.UPLOAD_URL).post(body).build();
                    // execute blocks until the server answers, which is acceptable only because
                    // doInBackground runs off the main thread.
                    okhttp3.Response response = new OkHttpClient().newCall(request).execute();
                    JSONObject respuesta = new JSONObject(response.body().string());
                    // An "error" of true gives null, the same result as a failed request, so the
                    // caller cannot tell the two apart.
                    return respuesta.getBoolean("error") ? null : respuesta.getString("nombre");
                } catch (Exception e) {
                    Log.e("SubirImagen", "Error al subir la imagen: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String nombre) {
                // Called even when nombre is null, so the listener has to handle the failure case.
                listo.onResponse(nombre);
            }
        }.execute();
    }
}
