/*
 * Stand-in for the label printer library (com.brother.ptouch.sdk): a template kept in the printer.
 */
package com.brother.ptouch.sdk;

public class TemplateInfo {
    public int key;
    public String fileName;
}
