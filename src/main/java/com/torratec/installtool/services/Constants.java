/*
 * Holds the apikey value and the ROOMDESC and ROOMID strings; interface fields are implicitly
 * public, static and final.
 */
package com.torratec.installtool.services;

public interface Constants {

    static final String apikey="YOUR_API_KEY";
    static final String ROOMDESC="ROOMDESC";
    static final String ROOMID="ROOMID";
}
