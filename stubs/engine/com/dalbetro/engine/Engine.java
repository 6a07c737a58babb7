/*
 * Stand-in for the native C++ engine (apppipe-lib): the log that its Robolectric shadows write.
 * Each native call is recorded with its arguments, printed as it happens, and readable and
 * clearable by tests.
 */
package com.dalbetro.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Engine
{
    public static class Call
    {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args)
        {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                sb.append(i > 0 ? ", " : "");
                if (arg instanceof short[]) {
                    sb.append("short[").append(((short[]) arg).length).append(']');
                } else if (arg instanceof byte[]) {
                    sb.append(Arrays.toString((byte[]) arg));
                } else if (arg instanceof Object[]) {
                    sb.append(Arrays.toString((Object[]) arg));
                } else {
                    sb.append(arg);
                }
            }
            return sb.append(')').toString();
        }
    }

    private static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    static void record(String name, Object... args)
    {
        Call call = new Call(name, args);
        calls.add(call);
        System.out.println("engine: " + call);
    }

    public static List<Call> calls()
    {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    /** The names of the calls so far, in order. */
    public static List<String> names()
    {
        List<String> names = new ArrayList<String>();
        for (Call call : calls()) {
            names.add(call.name);
        }
        return names;
    }

    /** The last call of that name, or null. */
    public static Call last(String name)
    {
        List<Call> all = calls();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).name.equals(name)) {
                return all.get(i);
            }
        }
        return null;
    }

    public static void clear()
    {
        calls.clear();
    }
}
