// Stand-in for the Facebook SDK's FacebookException (a sign-in service that is not served here): the
// stand-in login never fails, so nothing throws it; it is the type FacebookCallback.onError names.
package com.facebook;

public class FacebookException extends RuntimeException {
}
