/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException (no Facebook service here).
 */
package com.facebook;

/**
 * Only a no-argument constructor, unlike the SDK's message and cause constructors.
 */
public class FacebookException extends RuntimeException {
}
