/*
 * Stand-in for the collector host: loads one collector, sets its parameters, runs executeV2() and
 * prints the messages it returns. The host itself can't be had here.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * Start: CollectorRunner &lt;collector class&gt; [NAME=value ...]
 */
public class CollectorRunner
{
    public static void main(String[] args) throws Exception
    {
        CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String os = System.getProperty("os.name").toUpperCase();
        if (!java.util.Arrays.asList(collector.getCompatibleOS()).contains(os))
        {
            System.err.println(args[0] + " does not run on " + os);
            System.exit(1);
        }
        for (int i = 1; i < args.length; i++)
        {
            int equals = args[i].indexOf('=');
            String name = equals < 0 ? args[i] : args[i].substring(0, equals);
            if (equals < 0 || !collector.getParameters().contains(name))
            {
                System.err.println(args[0] + " has no parameter " + name);
                System.exit(1);
            }
            Vector values = collector.getParameterValues(name);
            values.addElement(args[i].substring(equals + 1));
            collector.setParameterValues(name, values);
        }
        System.out.println(args[0] + " release " + collector.getReleaseNumber());
        System.out.println(collector.getDescription());
        Message[] messages = collector.executeV2();
        for (int i = 0; i < messages.length; i++)
        {
            System.out.println(messages[i].getName());
            Vector rows = messages[i].getDataVector();
            for (int j = 0; j < rows.size(); j++)
            {
                Object[] row = (Object[]) rows.elementAt(j);
                StringBuilder line = new StringBuilder();
                for (int k = 0; k < row.length; k++)
                {
                    line.append(k > 0 ? "\t" : "").append(row[k] == null ? "" : row[k]);
                }
                System.out.println(line);
            }
        }
    }
}
