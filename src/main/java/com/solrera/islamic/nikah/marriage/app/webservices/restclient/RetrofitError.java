/*
 * Turns an error message into a coarse status code: a hostname-lookup failure counts as NOT_FOUND,
 * and any other message as INTERNAL_SERVER_ERROR.
 */
package com.solrera.islamic.nikah.marriage.app.webservices.restclient;

/**
 * This Class handles Error
 **/

public class RetrofitError {


    String TAG = RetrofitError.class.getSimpleName();

    final static public int INTERNAL_SERVER_ERROR = 500;
    final static public int NOT_FOUND = 404;


    String error;
    int STATUS_CODE = 0;

    public RetrofitError(String error) {
        this.error = error;
    }

    /**
     * The code is recomputed on each call, and a null message makes contains throw, which is
     * caught and also yields NOT_FOUND (404).
     */
    public int getCause() {
        try {


            if (error.contains("No address associated with hostname")) {
                STATUS_CODE = NOT_FOUND;
            } else {
                STATUS_CODE = INTERNAL_SERVER_ERROR;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();

            STATUS_CODE = NOT_FOUND;
        }


        return STATUS_CODE;
    }
}
