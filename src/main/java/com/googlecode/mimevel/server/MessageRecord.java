/*
 * Holds one stored server message: its name, text, date, version and the device's default
 * language. ServerPostTask sends these fields as JSON.
 */
package com.googlecode.mimevel.server;

import java.util.Locale;

public class MessageRecord {

    public String name;
    public String date;
    public String value;
    public String language;
    public int version;

    public MessageRecord(String name, String value, String date, int version) {
        this.name = name;
        this.value = value;
        this.date = date;
        this.version = version;
        // The language is read from the default locale at construction, not from stored
        // preferences.
        this.language = Locale.getDefault().getLanguage();
    }

    /**
     * Builds a single line showing every field, name first and language last.
     */
    public String toString(){
        String ret = "";
        ret += "name: " + name;
        ret += " value: " + value;
        ret += " date: " + date;
        ret += " version: " + version;
        ret += " language: " + language;

        return ret;
    }
}
