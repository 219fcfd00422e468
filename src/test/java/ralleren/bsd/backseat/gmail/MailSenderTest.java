/*
 * Tests MailSender against a GreenMail SMTP server running inside the test process, one instance
 * shared by every test and emptied before each one. The sender() helper builds a real MailSender
 * and then swaps its private mail session by reflection, so sendMail reaches GreenMail on loopback
 * with login required. Input files are written into a temporary folder, either with text or at a
 * given size. The tests then read the delivered messages back to check subjects, recipients,
 * attachment names, the body, how large files are split, login failures, per-provider hosts, null
 * input and zipping.
 */
package ralleren.bsd.backseat.gmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.mail.AuthenticationFailedException;
import javax.mail.Session;

@RunWith(RobolectricTestRunner.class)
public class MailSenderTest {
    /**
     * Used as the address, the login and the sender account, so GreenMail's user accepts
     * sender("secret") and refuses sender("wrong").
     */
    private static final String USER = "logs@example.com";
    /**
     * Static because JUnit creates a new test instance per test; the null check in setUp starts
     * the server only on first use.
     */
    private static GreenMail greenMail;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        if (greenMail == null) {
            // A dynamic port means the number is not fixed, so sender() reads it back from
            // getSmtp().getPort().
            greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
            greenMail.start();
            greenMail.setUser(USER, USER, "secret");
        }
        // Without purging, the count assertions would also see mail delivered by earlier tests.
        greenMail.purgeEmailFromAllMailboxes();
    }

    private static Field session() throws Exception {
        Field session = MailSender.class.getDeclaredField("session");
        session.setAccessible(true);
        return session;
    }

    // A sender whose mail session points at GreenMail instead of the provider's host
    private static MailSender sender(String password) throws Exception {
        // The constructor takes the password Base64-encoded, so it is encoded here the same way;
        // "Google" only picks a provider whose host the next lines replace.
        MailSender sender = new MailSender("Google", USER, Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", "127.0.0.1");
        props.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        props.setProperty("mail.smtp.auth", "true");
        // Swapping the session after construction discards the provider host chosen in the
        // constructor, so sendMail connects to GreenMail.
        session().set(sender, Session.getInstance(props));
        return sender;
    }

    private static MailSender sender() throws Exception {
        return sender("secret");
    }

    private File file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private File file(String name, long size) throws Exception {
        File file = folder.newFile(name);
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file without writing content, so a 12,000,000-byte file is cheap
            // to create.
            data.setLength(size);
        }
        return file;
    }

    /**
     * Only parts with a file name count, so the text body part is left out; names keep the
     * multipart order.
     */
    private static List<String> attachmentNames(MimeMessage message) throws Exception {
        List<String> names = new ArrayList<>();
        Multipart parts = (Multipart) message.getContent();
        for (int i = 0; i < parts.getCount(); i++) {
            if (parts.getBodyPart(i).getFileName() != null)
                names.add(parts.getBodyPart(i).getFileName());
        }
        return names;
    }

    @Test
    public void sendsOneMailWithTheBodyAndEachFile() throws Exception {
        sender().sendMail("Logs-Tablet", "Logs of tablet 7", "to@example.com^other@example.com",
                new File[]{file("a.txt", "first log"), file("b.log", "second log")});

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Logs-Tablet", received[0].getSubject());
        assertEquals("to@example.com", received[0].getAllRecipients()[0].toString());
        assertEquals(List.of("a.txt", "b.log"), attachmentNames(received[0]));
        Multipart parts = (Multipart) received[0].getContent();
        // The text body is expected as the last part, after both attachments; trim drops any line
        // ending the encoding adds.
        BodyPart body = parts.getBodyPart(parts.getCount() - 1);
        assertEquals("Logs of tablet 7", body.getContent().toString().trim());
    }

    @Test
    public void largeAttachmentsAreSplitIntoNumberedMails() throws Exception {
        // Two 12,000,000-byte files are expected to arrive as two mails with one file each, and
        // each subject has its number inserted after the first dash, "Logs-Tablet" becoming
        // "Logs-1-Tablet".
        sender().sendMail("Logs-Tablet", "Logs", "to@example.com",
                new File[]{file("big1.log", 12_000_000), file("big2.log", 12_000_000)});

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("Logs-1-Tablet", received[0].getSubject());
        assertEquals(List.of("big1.log"), attachmentNames(received[0]));
        assertEquals("Logs-2-Tablet", received[1].getSubject());
        assertEquals(List.of("big2.log"), attachmentNames(received[1]));
    }

    @Test
    public void failedSendingReachesTheCaller() throws Exception {
        try {
            // GreenMail refuses this password, so sendMail must let AuthenticationFailedException
            // out; a normal return reaches fail().
            sender("wrong").sendMail("Logs-Tablet", "Logs", "to@example.com", new File[]{file("a.txt", "first log")});
            fail("a refused login was taken as sent");
        } catch (AuthenticationFailedException expected) {
            assertEquals(0, greenMail.getReceivedMessages().length);
        }
    }

    @Test
    public void eachProviderHasItsOwnHost() throws Exception {
        String password = Base64.encodeToString("secret".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // Only reads the host from the session the constructor built; nothing is sent.
        assertEquals("smtp.mail.yahoo.com", ((Session) session().get(new MailSender("Yahoo", USER, password))).getProperty("mail.smtp.host"));
        assertEquals("smtp.gmail.com", ((Session) session().get(new MailSender("Google", USER, password))).getProperty("mail.smtp.host"));
    }

    @Test
    public void noFilesSendNothing() throws Exception {
        // A null file array is expected to return without sending any mail.
        sender().sendMail("Logs-Tablet", "Logs", "to@example.com", null);
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void zipHoldsTheFilesByNameAndSkipsZips() throws Exception {
        // Not created up front, so zip writes the archive itself.
        File zip = new File(folder.getRoot(), "logs.zip");
        // Paths go in as strings; old.zip has a .zip name and is expected to be left out.
        sender().zip(new String[]{file("a.txt", "first log").getPath(), file("b.log", "second log").getPath(),
                file("old.zip", "an archive").getPath()}, zip);

        List<String> entries = new ArrayList<>();
        try (ZipFile archive = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> e = archive.entries(); e.hasMoreElements(); )
                entries.add(e.nextElement().getName());
            // The entry is named by the bare file name, not the full path, and keeps the text
            // unchanged.
            assertEquals("first log", new String(archive.getInputStream(archive.getEntry("a.txt")).readAllBytes(), StandardCharsets.UTF_8));
        }
        // Only the two non-zip files, in the order given.
        assertEquals(List.of("a.txt", "b.log"), entries);
        assertTrue(zip.length() > 0);
    }
}
