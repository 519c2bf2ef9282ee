/*
 * Lists the four HTTP verbs used for requests: GET, POST, DELETE and PUT.
 */
package com.fenvaza.mallcomm.http;

public enum HttpMethod {
    GET, POST, DELETE, PUT
}
