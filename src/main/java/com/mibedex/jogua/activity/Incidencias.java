/*
 * Holds one incident as twelve strings in the order the class comment lists them, all set once by
 * the constructor. There are no setters, so changing an incident needs a new instance.
 */
package com.mibedex.jogua.activity;

/**
 * One incident as the server lists it: id, contact name, email, phone, category id, objections,
 * photo file name, code, user, state "1".."4", date and category name.
 */
public class Incidencias {
    /**
     * Numbers follow the listed order: 01 is the id, 05 the category id, 07 the photo file name,
     * 10 the state from "1" to "4", 11 the date and 12 the category name.
     */
    private String incidencia01, incidencia02, incidencia03, incidencia04, incidencia05, incidencia06,
            incidencia07, incidencia08, incidencia09, incidencia10, incidencia11, incidencia12;

    /**
     * Arguments are stored in order without parsing, so the state in field 10 stays text.
     */
    public Incidencias(String incidencia01, String incidencia02, String incidencia03, String incidencia04,
                       String incidencia05, String incidencia06, String incidencia07, String incidencia08,
                       String incidencia09, String incidencia10, String incidencia11, String incidencia12) {
        this.incidencia01 = incidencia01;
        this.incidencia02 = incidencia02;
        this.incidencia03 = incidencia03;
        this.incidencia04 = incidencia04;
        this.incidencia05 = incidencia05;
        this.incidencia06 = incidencia06;
        this.incidencia07 = incidencia07;
        this.incidencia08 = incidencia08;
        this.incidencia09 = incidencia09;
        this.incidencia10 = incidencia10;
        this.incidencia11 = incidencia11;
        this.incidencia12 = incidencia12;
    }

    public String getincidencia02() { return incidencia02; }
    public String getincidencia03() { return incidencia03; }
    public String getincidencia04() { return incidencia04; }
    public String getincidencia06() { return incidencia06; }
    public String getincidencia07() { return incidencia07; }
    public String getincidencia08() { return incidencia08; }
    public String getincidencia10() { return incidencia10; }
    public String getincidencia11() { return incidencia11; }
    public String getincidencia12() { return incidencia12; }
}
