/*
 * Declares no fields or methods.
 */
package com.googlecode.mimevel.server;

public class ServerPlaceholder {
}
