/* Plain stand-in for the Facebook SDK's HttpMethod (login, graph and share are not rebuilt; see LoginManager). */
package com.facebook;

public enum HttpMethod { GET, POST, DELETE }
