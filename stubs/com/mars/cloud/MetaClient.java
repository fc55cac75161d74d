/*
 * Plain stand-in for the vendor's cloud client: this app only checks that one is open.
 */
package com.mars.cloud;

public class MetaClient {
    public static class Client {
    }
}
