/*
 * Plain mutable holder for one price row: its id, the model it belongs to and five price values p1
 * to p5. Every field is a String, so numeric use needs parsing first.
 */
package com.mibedex.jogua.activity;

public class DataPrecios {
    private String id_precio;
    private String modelo_id;
    private String p1;
    private String p2;
    private String p3;
    private String p4;
    private String p5;

    /**
     * Leaves every field null until the setters run.
     */
    public DataPrecios() {
    }

    /**
     * The first argument is stored as id_precio and the rest go to the fields of the same names,
     * in the order shown.
     */
    public DataPrecios(String id, String modelo_id, String p1, String p2, String p3, String p4, String p5) {
        this.id_precio = id;
        this.modelo_id = modelo_id;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        this.p5 = p5;
    }

    public String getId_precio() {
        return id_precio;
    }

    public void setId_precio(String id) {
        this.id_precio = id;
    }

    public String getModelo_id() {
        return modelo_id;
    }

    public void setModelo_id(String modelo_id) {
        this.modelo_id = modelo_id;
    }

    public String getp1() {
        return p1;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public String getp2() {
        return p2;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public String getp3() {
        return p3;
    }

    public void setP3(String p3) {
        this.p3 = p3;
    }

    public String getp4() {
        return p4;
    }

    public void setP4(String p4) {
        this.p4 = p4;
    }

    public String getp5() {
        return p5;
    }

    public void setP5(String p5) {
        this.p5 = p5;
    }
}
