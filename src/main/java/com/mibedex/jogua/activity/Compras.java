/*
 * Holds twelve positional string values for one purchase, named compra01 to compra12. The only
 * constructor takes all twelve in that order, and each field has a plain getter and setter with no
 * checks.
 */
package com.mibedex.jogua.activity;

/**
 * Modelo de datos Compras
 *
 **/

public class Compras {
    /**
     * The class gives these slots no meaning or rule, and stores them exactly as passed, null
     * included.
     */
    private String compra01, compra02, compra03, compra04, compra05, compra06, compra07, compra08, compra09, compra10, compra11, compra12;
    /**
     * There is no no-argument constructor, so every instance needs all twelve values up front. The
     * first argument goes to compra01 and the twelfth to compra12.
     */
    public Compras(String compra01, String compra02, String compra03, String compra04, String compra05, String compra06, String compra07, String compra08, String compra09, String compra10, String compra11,String compra12) {
        this.compra01 = compra01;
        this.compra02 = compra02;
        this.compra03 = compra03;
        this.compra04 = compra04;
        this.compra05 = compra05;
        this.compra06 = compra06;
        this.compra07 = compra07;
        this.compra08 = compra08;
        this.compra09 = compra09;
        this.compra10 = compra10;
        this.compra11 = compra11;
        this.compra12 = compra12;
    }
    /**
     * Accessors use a lower-case get or set prefix followed directly by the field name.
     */
    public String getcompra01() {
        return compra01;
    }

    public void setcompra01(String compra01) {
        this.compra01 = compra01;
    }

    public String getcompra02() {
        return compra02;
    }

    public void setcompra02(String compra02) {
        this.compra02 = compra02;
    }

    public String getcompra03() {
        return compra03;
    }

    public void setcompra03(String compra03) {
        this.compra03 = compra03;
    }

    public String getcompra04() {
        return compra04;
    }

    public void setcompra04(String compra04) {
        this.compra04 = compra04;
    }

    public String getcompra05() {
        return compra05;
    }

    public void setcompra05(String compra05) {
        this.compra05 = compra05;
    }

    public String getcompra06() {
        return compra06;
    }

    public void setcompra06(String compra06) {
        this.compra06= compra06;
    }

    public String getcompra07() {
        return compra07;
    }

    public void setcompra07(String compra07) {
        this.compra07= compra07;
    }

    public String getcompra08() {
        return compra08;
    }

    public void setcompra08(String compra08) {
        this.compra08= compra08;
    }

    public String getcompra09() {
        return compra09;
    }

    public void setcompra09(String compra09) {
        this.compra09= compra09;
    }

    public String getcompra10() {
        return compra10;
    }

    public void setcompra10(String compra10) {
        this.compra10= compra10;
    }

    public String getcompra11() {
        return compra11;
    }

    public void setcompra11(String compra11) {
        this.compra11= compra11;
    }


    /**
     * The last slot, filled by the twelfth constructor argument.
     */
    public String getcompra12() {
        return compra12;
    }

    public void setcompra12(String compra12) {
        this.compra12= compra12;
    }

}
