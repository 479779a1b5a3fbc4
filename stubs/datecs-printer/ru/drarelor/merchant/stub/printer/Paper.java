// Stand-in for the paper of the printers (Datecs DPP-250, ATOL, Shtrih-M): every printed line lands here for the phone to show.
package ru.drarelor.merchant.stub.printer;

import java.util.ArrayList;
import java.util.List;

public final class Paper {

    private static final List<String> LINES = new ArrayList<String>();

    private Paper() {
    }

    public static synchronized void print(String deviceName, String line) {
        LINES.add(deviceName + ": " + line);
    }

    /** Всё напечатанное с последнего take() */
    public static synchronized List<String> lines() {
        return new ArrayList<String>(LINES);
    }

    /** Забрать напечатанное (лента оторвана) */
    public static synchronized List<String> take() {
        List<String> taken = lines();
        LINES.clear();
        return taken;
    }
}
