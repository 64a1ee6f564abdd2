/*
 * Stand-in for the collector host's CollectorV2 base class: the host itself can't be had here.
 * It holds only the members that the collector calls and that CollectorRunner needs.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base class of a collector: describes its tables and parameters, and gives it the host's
 * parameter values, trace and message services.
 */
public abstract class CollectorV2
{
    /**
     * Parameter values set by the host, by parameter name.
     */
    private Hashtable parameterValues = new Hashtable();

    /**
     * An output table: a name and its columns.
     */
    public static class CollectorTable
    {
        private String name;
        private Vector columns = new Vector();

        public CollectorTable(String name)
        {
            this.name = name;
        }

        public void addColumn(Column column)
        {
            columns.addElement(column);
        }

        public Vector getColumns()
        {
            return columns;
        }

        /**
         * A column: its name, its java.sql.Types value and its size.
         */
        public static class Column
        {
            private String name;
            private int type;
            private int size;

            public Column(String name, int type, int size)
            {
                this.name = name;
                this.type = type;
                this.size = size;
            }

            public String getName()
            {
                return name;
            }
        }
    }

    public abstract String[] getCompatibleOS();

    public abstract CollectorTable[] getTables();

    public abstract int getReleaseNumber();

    public abstract String getDescription();

    public abstract Vector getParameters();

    public abstract Message[] executeV2();

    /**
     * Returns a new Vector of the values the host set for the parameter, empty when none.
     */
    public Vector getParameterValues(String name)
    {
        Vector values = (Vector) parameterValues.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    /**
     * Sets the values of a parameter; the host calls it before executeV2().
     */
    public void setParameterValues(String name, Vector values)
    {
        parameterValues.put(name, values);
    }

    public void entry(Object collector, String method)
    {
        System.err.println("ENTRY " + collector.getClass().getName() + "." + method);
    }

    public void exit(Object collector, String method)
    {
        System.err.println("EXIT " + collector.getClass().getName() + "." + method);
    }

    public void stackTrace(Throwable throwable, Object collector, String method)
    {
        System.err.println("EXCEPTION " + collector.getClass().getName() + "." + method + ": " + throwable);
    }

    public void logMessage(String tag, String catalog, String defaultText)
    {
        logMessage(tag, catalog, defaultText, null);
    }

    public void logMessage(String tag, String catalog, String defaultText, Object[] args)
    {
        System.out.println(text(tag, catalog, defaultText, args));
    }

    /**
     * Returns a message named after the tag whose one data row holds the message text.
     */
    public Message errorMessage(String tag, String catalog, String defaultText, Object[] args)
    {
        Message message = new Message(tag);
        message.getDataVector().addElement(new Object[] { text(tag, catalog, defaultText, args) });
        return message;
    }

    public Message errorMessage(LocalizedException exception)
    {
        return errorMessage(exception.tag, exception.catalog, exception.defaultText, exception.args);
    }

    /**
     * The text for the tag from the catalog, else the tag and the default text, formatted with
     * the arguments; numbers are given as plain text, so an SQL code reads -1032, not -1,032.
     */
    private static String text(String tag, String catalog, String defaultText, Object[] args)
    {
        String pattern;
        try
        {
            pattern = ResourceBundle.getBundle(catalog).getString(tag);
        }
        catch (RuntimeException e)
        {
            pattern = tag + " " + defaultText;
        }
        Object[] values = args == null ? new Object[0] : (Object[]) args.clone();
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] instanceof Number)
            {
                values[i] = values[i].toString();
            }
        }
        return MessageFormat.format(pattern, values);
    }
}
