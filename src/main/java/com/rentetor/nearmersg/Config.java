/*
 * Holds two public static string constants: an email address and a password.
 */
package com.rentetor.nearmersg;

public class Config {

    public static final String EMAIL = "sender@mail.example";
    public static final String PASSWORD = "YOUR_PASSWORD";

}
