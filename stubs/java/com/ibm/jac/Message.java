/*
 * Stand-in for the collector host's Message class: the host itself can't be had here.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * A named result of a collector: a Vector of rows, each an Object array.
 */
public class Message
{
    private String name;
    private Vector dataVector = new Vector();

    public Message(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Vector getDataVector()
    {
        return dataVector;
    }
}
