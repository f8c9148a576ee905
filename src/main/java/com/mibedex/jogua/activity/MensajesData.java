/*
 * Holds the fields of one chat message as plain strings, filled either all at once through the
 * full constructor or one by one through the setters, with no checking or parsing.
 */
package com.mibedex.jogua.activity;

public class MensajesData
{
    /**
     * Leaves every field null, so each getter returns null until its setter is called.
     */
    public MensajesData() {
    }

    /**
     * Every argument is a String and they are taken by position, so passing two in the wrong order
     * still compiles and silently swaps the fields.
     */
    public MensajesData(String id_mensaje, String texto_mensaje, String emisor_mensaje, String receptor_mensaje, String estado_mensaje, String dispositivo_mensaje, String fechahora_mensaje, String codigo_chat, String tipo_mensaje, String emisor_foto, String numero_mensajes) {
        this.id_mensaje = id_mensaje;
        this.texto_mensaje = texto_mensaje;
        this.emisor_mensaje = emisor_mensaje;
        this.receptor_mensaje= receptor_mensaje;
        this.estado_mensaje = estado_mensaje;
        this.dispositivo_mensaje = dispositivo_mensaje;
        this.fechahora_mensaje = fechahora_mensaje;
        this.codigo_chat = codigo_chat;
        this.tipo_mensaje = tipo_mensaje;
        this.emisor_foto = emisor_foto;
        this.numero_mensajes = numero_mensajes;


    }

    /**
     * Ids, dates and counts are all kept as text exactly as given, with no parsing.
     */
    private String id_mensaje;
    private String texto_mensaje;
    private String emisor_mensaje;
    private String receptor_mensaje;
    private String estado_mensaje;
    private String dispositivo_mensaje;
    private String fechahora_mensaje;
    private String codigo_chat;
    private String tipo_mensaje;
    private String emisor_foto;
    private String numero_mensajes;



    public String getid_mensaje() {
        return id_mensaje;
    }

    public void setid_mensaje(String id_mensaje) {
        this.id_mensaje= id_mensaje;
    }

    public String gettexto_mensaje() {
        return texto_mensaje;
    }

    public void settexto_mensaje(String texto_mensaje) {
        this.texto_mensaje= texto_mensaje;
    }

    public String getreceptor_mensaje() {
        return receptor_mensaje;
    }

    public void setreceptor_mensaje(String receptor_mensaje) {
        this.receptor_mensaje= receptor_mensaje;
    }

    public String getemisor_mensaje() {
        return emisor_mensaje;
    }

    public void setemisor_mensaje(String emisor_mensaje) {
        this.emisor_mensaje = emisor_mensaje;
    }

    public String getestado_mensaje() {
        return estado_mensaje;
    }

    public void setestado_mensaje(String estado_mensaje) {
        this.estado_mensaje= estado_mensaje;
    }

    public String getdispositivo_mensaje() {
        return dispositivo_mensaje;
    }

    public void setdispositivo_mensaje(String dispositivo_mensaje) {
        this.dispositivo_mensaje= dispositivo_mensaje;
    }

    public String getfechahora_mensaje() {
        return fechahora_mensaje;
    }

    public void setfechahora_mensaje(String fechahora_mensaje) {
        this.fechahora_mensaje = fechahora_mensaje;
    }

    public String getcodigo_chat() {
        return codigo_chat;
    }

    public void setcodigo_chat(String codigo_chat) {
        this.codigo_chat= codigo_chat;
    }

    public String gettipo_mensaje() {
        return tipo_mensaje;
    }

    public void settipo_mensaje(String tipo_mensaje) {
        this.tipo_mensaje= tipo_mensaje;
    }

    public String getemisor_foto() {
        return emisor_foto;
    }

    public void setemisor_foto(String emisor_foto) {
        this.emisor_foto = emisor_foto;
    }

    /**
     * Being text, counts compare as strings: "10" sorts before "9", so callers must parse the
     * value before comparing numerically.
     */
    public String getnumero_mensajes() {
        return numero_mensajes;
    }

    public void setnumero_mensajes(String numero_mensajes) {
        this.numero_mensajes = numero_mensajes;
    }
}
