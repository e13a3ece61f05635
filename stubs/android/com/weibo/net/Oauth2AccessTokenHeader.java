/*
 * Stand-in for the Sina Weibo SDK (a sign-in and sharing service that cannot be had here; it keeps
 * no real account): the OAuth 2 form of the authorization header, chosen through Utility.
 */
package com.weibo.net;

public class Oauth2AccessTokenHeader {
}
