package com.facebook;

/**
 * Stand-in for the Facebook SDK's Response (sign-in service, not served here).
 */
public class Response {
}
