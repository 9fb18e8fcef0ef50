/*
 * Makes the app record one crash during setup, then checks what the next home start does with
 * logs.txt. crashOnce clears the default handler, lets pickFirstCover install CrashHandler, and
 * calls that handler under a SecurityManager whose checkExit throws, so the handler's process exit
 * becomes a catchable SecurityException instead of ending the JVM. The first test runs a GreenMail
 * SMTP server on local port 25 and expects the report to be mailed and the file emptied; the
 * second runs no server and expects the log to survive a failed send.
 */
package com.alsano;

import com.alsano.activity.HomeActivity;
import com.alsano.device.CrashHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** J18: an uncaught exception is kept in logs.txt and mailed at the next home start. */
public class CrashReportTest extends AppHarness {

    private File log;

    @Before
    public void crashOnce() throws Exception {
        // A new process: no crash handler yet, so the welcome screen's start-up installs one for this app.
        Thread.setDefaultUncaughtExceptionHandler(null);
        pickFirstCover();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);

        SecurityManager previous = System.getSecurityManager();
        // Permission checks are overridden to do nothing so that only the exit is refused and the
        // rest of the handler runs normally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("lesson player broke"));
            // Reached only if the handler returns without trying to exit the process.
            fail("the crash handler ends the process");
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later tests run without the exit-blocking manager.
            System.setSecurityManager(previous);
        }
        log = new File(app.getFilesDir(), "logs.txt");
        assertTrue(read(log).contains("IllegalStateException: lesson player broke"));
    }

    @Test
    public void nextHomeStartMailsTheLogAndClearsIt() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("developer@mail.example", "crashreporter", "YOUR_SMTP_PASSWORD");
        // Started before home launches so the report sent at home's start finds a listening
        // server.
        mail.start();
        try {
            launch(HomeActivity.class, null);
            assertTrue(mail.waitForIncomingEmail(15000, 1));
            MimeMessage report = mail.getReceivedMessages()[0];
            String body = report.getContent().toString();
            assertEquals("developer@mail.example", report.getAllRecipients()[0].toString());
            assertTrue(body.contains("软件包名:com.alsano.qisuen"));
            assertTrue(body.contains("lesson player broke"));
            // The send runs off the main thread, so the emptied file is waited for.
            waitFor("the log to be cleared", () -> read(log).isEmpty());
        } finally {
            mail.stop();
        }
    }

    @Test
    public void failedSendKeepsTheLog() throws Exception {
        launch(HomeActivity.class, null);
        // With no mail server listening the send fails; the test waits for the reporter's failure
        // log line before reading the file.
        waitFor("the failed send", () -> ShadowLog.getLogsForTag("CrashReporter").stream()
                .anyMatch(entry -> entry.msg.contains("错误日志发送失败")));
        assertTrue(read(log).contains("lesson player broke"));
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty, so the cleared-log check holds whether the file is
            // emptied or deleted.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
