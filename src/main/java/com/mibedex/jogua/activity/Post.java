package com.mibedex.jogua.activity;

/**
 * Un mensaje del chat tal como se guarda en la base de datos en tiempo real. Los campos son
 * publicos para que la base de datos los guarde y los lea (codigo_chat es la clave de la consulta).
 */
public class Post {

    public String mensaje, codigo_chat, emisor, receptor, timestamp;

    public Post() {
    }

    public Post(String mensaje, String codigo_chat, String emisor, String receptor, String timestamp) {
        this.mensaje = mensaje;
        this.codigo_chat = codigo_chat;
        this.emisor = emisor;
        this.receptor = receptor;
        this.timestamp = timestamp;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getEmisor() {
        return emisor;
    }

    public String getReceptor() {
        return receptor;
    }
}
