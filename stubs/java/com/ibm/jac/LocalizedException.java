/*
 * Stand-in for the collector host's LocalizedException: the host itself can't be had here.
 */
package com.ibm.jac;

/**
 * An exception that carries a message tag, its catalog, a default text and the text's arguments,
 * so that the host can report it as a localized message.
 */
public class LocalizedException extends Exception
{
    final String tag;
    final String catalog;
    final String defaultText;
    final Object[] args;

    public LocalizedException(String tag, String catalog, String defaultText, Object[] args)
    {
        super(tag + " " + defaultText);
        this.tag = tag;
        this.catalog = catalog;
        this.defaultText = defaultText;
        this.args = args;
    }
}
