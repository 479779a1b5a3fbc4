// Stands in for the handset around Robolectric: starts a phone session from the command line (stubs/phone/run).
package ru.drarelor.merchant.stub.phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class PhoneMain {

    /** {@code [server config]}: the server stand-in's settings file (default stubs/server/server.properties). */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty(Phone.CONFIG_KEY, args[0]);
        }
        Result result = JUnitCore.runClasses(PhoneSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
