/*
 * Stand-in for the label printer library (com.brother.ptouch.sdk): a printer found on the network.
 */
package com.brother.ptouch.sdk;

public class NetPrinter {
    public String modelName;
    public String serNo;
    public String ipAddress;
    public String macAddress;
    public String nodeName;
}
