package com.fenvaza.mallcomm.Registration;

/** What a registration carries before its profile exists: the email and the centre's registration code. */
public class RegistrationData {
    /**
     * Both fields start empty rather than null.
     */
    public String email = "";
    public String code = "";
}
