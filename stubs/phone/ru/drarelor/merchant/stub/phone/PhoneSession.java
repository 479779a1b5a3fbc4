// Stands in for the handset around Robolectric: one session of the phone on standard input and output.
package ru.drarelor.merchant.stub.phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Run by {@link PhoneMain}; not a test (surefire does not pick it up). */
@RunWith(RobolectricTestRunner.class)
public class PhoneSession {

    @Test
    public void session() throws Exception {
        Phone phone = new Phone();
        System.out.print(phone.boot());
        System.out.flush();
        phone.repl(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }
}
