/*
 * Holds the summary of one chat as plain strings: seller and buyer ids, device, chat code, model,
 * icon, display names, photos and message counts. Values come either through the full constructor
 * or through the no-argument one followed by the setters, and no member checks or converts any
 * value.
 */
package com.mibedex.jogua.activity;

/**
 * Modelo de datos Chats
 *
 **/

public class ChatsData {
    /**
     * Every field is a string, and each getter returns it exactly as stored, null included.
     */
    private String  id_chat, vendedor, comprador, dispositivo_chat, codigo_chat, modelo, icono, vendedorU, compradorU, foto_comprador, foto_vendedor;
    /**
     * Message totals are kept as text, so any arithmetic needs parsing by the caller.
     */
    private String num_mensajes, num_mensajes_no_leidos;

    /**
     * Creates an empty instance to be filled through the setters.
     */
    public ChatsData() {
    }

    /**
     * The parameter order differs from the field list: the seller's photo comes before the
     * buyer's, so callers must pass foto_vendedor and then foto_comprador.
     */
    public ChatsData(
            String id_chat,
            String vendedor,
            String comprador,
            String dispositivo_chat,
            String codigo_chat,
            String modelo,
            String icono,
            String vendedorU,
            String compradorU,
            String foto_vendedor,
            String foto_comprador,
            String num_mensajes,
            String num_mensajes_no_leidos
                    ) {
        this.id_chat = id_chat;
        this.vendedor = vendedor;
        this.comprador = comprador;
        this.dispositivo_chat = dispositivo_chat;
        this.codigo_chat = codigo_chat;
        this.modelo = modelo;
        this.icono = icono;
        this.vendedorU = vendedorU;
        this.compradorU = compradorU;
        // Assigned by name, so the swapped parameter order still puts each photo in its own field.
        this.foto_comprador = foto_comprador;
        this.foto_vendedor = foto_vendedor;
        this.num_mensajes = num_mensajes;
        this.num_mensajes_no_leidos = num_mensajes_no_leidos;

    }

    public String getid_chat() {
        return id_chat;
    }

    public void setid_chat(String id_chat) {
        this.id_chat = id_chat;
    }

    public String getvendedor() {
        return vendedor;
    }

    public void setvendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getvendedorU() {
        return vendedorU;
    }

    public void setvendedorU(String vendedorU) {
        this.vendedorU = vendedorU;
    }

    public String getdispositivo_chat() {
        return dispositivo_chat;
    }

    public void setdispositivo_chat(String dispositivo_chat) {
        this.dispositivo_chat = dispositivo_chat;
    }

    public String getcomprador() {
        return comprador;
    }

    public void setcomprador(String comprador) {
        this.comprador = comprador;
    }

    public String getcompradorU() {
        return compradorU;
    }

    public void setcompradorU(String compradorU) {
        this.compradorU = compradorU;
    }

    public String getcodigo_chat() {
        return codigo_chat;
    }

    public void setcodigo_chat(String codigo_chat) {
        this.codigo_chat = codigo_chat;
    }

    public String getmodelo() {
        return modelo;
    }

    public void setmodelo(String modelo) {
        this.modelo = modelo;
    }

    public String geticono() {
        return icono;
    }

    public void seticono(String icono) {
        this.icono = icono;
    }

    public String getfoto_comprador() {
        return foto_comprador;
    }

    public void setfoto_comprador(String foto_comprador) {
        this.foto_comprador = foto_comprador;
    }

    public String getfoto_vendedor() {
        return foto_vendedor;
    }

    public void setfoto_vendedor(String foto_vendedor) {
        this.foto_vendedor = foto_vendedor;
    }

    /**
     * The count setters and getters use a capitalised Num_ prefix, unlike the lower-case accessors
     * above.
     */
    public void setNum_mensajes(String num_mensajes) {
        this.num_mensajes = num_mensajes;
    }

    public void setNum_mensajes_no_leidos(String num_mensajes_no_leidos) {
        this.num_mensajes_no_leidos = num_mensajes_no_leidos;
    }
    public String getNum_mensajes() {
        return num_mensajes;
    }

    public String getNum_mensajes_no_leidos() {
        return num_mensajes_no_leidos;
    }

}
