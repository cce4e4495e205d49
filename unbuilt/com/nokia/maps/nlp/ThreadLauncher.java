package com.nokia.maps.nlp;

public class ThreadLauncher {

    public static Thread start(Runnable r) {
        return start(r, null);
    }

    public static Thread start(Runnable r, String name) {
        return start(r, name, Thread.MIN_PRIORITY);
    }

    public static Thread start(Runnable r, String name, int priority) {
        Thread t = new Thread(r);

        // A null or empty name falls back to nlp_thread. The shorter overloads use
        // Thread.MIN_PRIORITY.
        if (name == null || name.isEmpty())
            name = "nlp_thread";

        t.setName(name);
        t.setPriority(priority);
        t.start();

        return t;
    }
}
