// Stand-in for the Facebook SDK's HttpMethod (a sign-in service that is not served here): the Graph
// request method; only reads are made.
package com.facebook;

public enum HttpMethod {
    GET
}
