/*
 * Sends email with file attachments over SMTP with SSL on port 465. The class is its own
 * Authenticator, so the JavaMail session takes its credentials from the user name and the
 * Base64-decoded password given to the constructor. The constructor builds the session for a
 * Google or Yahoo host. sendMail then fills one reused Multipart with the files and calls
 * sendEmail once per batch, starting a new mail whenever the running attachment size passes
 * 23,000,000 bytes and numbering the subjects. sendMail is synchronized because the Multipart and
 * the part counter are instance fields shared across calls.
 */
package ralleren.bsd.backseat.gmail;

import android.util.Base64;

import ralleren.bsd.backseat.common.StaticFunctions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender extends Authenticator
{
    private String user;
    private String password;
    private Session session;
    private Multipart _multipart;
    /**
     * 1,024,000 bytes, used by zip both as its read chunk and as the BufferedInputStream size.
     */
    private static final int BUFFER = 1024000;
    /**
     * Counts the mails already sent by the current sendMail call and is used to number their
     * subjects.
     */
    private int emailCount;
    
    static
    {
    	// Runs once when the class loads, so the provider is registered before any instance builds
    	// a session.
    	Security.addProvider(new JSSEProvider());
    }

    public MailSender(String emailProvider, String user, String pass)
    {
    	try
        {
            // user must be set before initialize_MailSender runs, because that method copies it
            // into mail.smtp.user.
            this.user = user;

            // The password is passed Base64 encoded
    		byte[] data = Base64.decode(pass, Base64.DEFAULT);
    		// Android's default charset is UTF-8, so the decoded bytes are read as UTF-8.
    		this.password = new String(data);
            
            // Any provider other than Google or Yahoo leaves session null, and later sends fail
            // inside sendEmail, whose exception reaches sendMail's caller.
            if (emailProvider.equalsIgnoreCase("Google"))
            {
            	initialize_MailSender("smtp.gmail.com","465");	
            }
            else if (emailProvider.equalsIgnoreCase("Yahoo"))
            {
            	initialize_MailSender("smtp.mail.yahoo.com","465");
            }
        }
        catch(Exception ex)
        {
        	// A malformed Base64 password makes decode throw and ends up here, which also skips
        	// session setup, so session stays null.
        	String msg = "[Exception in MailSender:MailSender()] \n[" + ex + "]";
        	StaticFunctions.WriteinLogFile("MailSender", msg + "\n");
        }
    }
    
	private void initialize_MailSender(String host, String port)
	{
		try
		{
			Properties props = new Properties();
            props.setProperty("mail.host", host);
            props.setProperty("mail.smtp.host", host);
            props.setProperty("mail.smtp.port", port);
            // Closes the connection without waiting for the server's reply to QUIT.
            props.setProperty("mail.smtp.quitwait", "false");
            props.setProperty("mail.transport.protocol", "smtp");
            props.setProperty("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.user", this.user);
            props.put("mail.smtp.auth", "true");
            // With ssl.enable the connection uses TLS from its first byte on the given port,
            // rather than upgrading a plain connection.
            props.put("mail.smtp.ssl.enable", "true");
            // If the SSL socket factory fails, the connection fails rather than falling back to a
            // plain socket.
            props.put("mail.smtp.socketFactory.fallback", "false");
            props.put("mail.smtp.socketFactory.port", port);
            props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");

            // Each MailSender gets its own session, so one for another provider keeps its own
            // host and authenticator.
            session = Session.getInstance(props, this);
		}
		catch (Exception ex)
		{
			String msg = "[Exception in MailSender:initialize_MailSender] \n[" + ex.toString() + "]";
        	StaticFunctions.WriteinLogFile("MailSender", msg + "\n");
		}
	}

    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {
        // JavaMail calls this when the server asks for authentication and gets the decoded
        // password back.
        return new PasswordAuthentication(user, password);
    }

    public synchronized void sendMail(String subject, String body, String recipients, File[] uris) throws Exception
    {
        if (recipients.contains("^"))
        {
            String part[] = recipients.split("\\^");
            recipients = part[0];
        }

        // A null array sends nothing. An empty array leaves attachmentsSize at 0, so no mail is
        // sent either.
        if (uris != null)
        {
            // The Multipart lives across calls and may still hold the previous call's files and
            // body text, so it is emptied first.
            if (_multipart == null)
            {
                _multipart = new MimeMultipart();
            }
            else
            {
                clearAttachments();
            }

            emailCount = 0;
            double attachmentsSize = 0;

            for (File file : uris)
            {
                // A missing file reports length 0, so it adds nothing to the running size.
                attachmentsSize = attachmentsSize + file.length();
                
                // Split the attachments over several mails once they get too large. A file too
                // large on its own starts no empty mail before it.
                if (attachmentsSize > 23000000 && _multipart.getCount() > 0)
                {
                    // Example: for files of 15 MB, 10 MB and 5 MB, the sum reaches 25 MB at the
                    // second file, so the first mail goes out with only the 15 MB file, and
                    // "Logs-X" becomes "Logs-1-X". A subject without a hyphen is sent unchanged.
                    emailCount++;

                    sendEmail(subject.replaceFirst("-", "-" + emailCount + "-"), body, recipients);
                    clearAttachments();
                    // The current file has not been added yet and will go into the next mail, so
                    // the running size restarts at its length.
                    attachmentsSize = file.length();
                }

                MimeBodyPart messageBodyPart = new MimeBodyPart();
                FileDataSource source = new FileDataSource(file);
                messageBodyPart.setDataHandler(new DataHandler(source));
                messageBodyPart.setFileName(file.getName());

                _multipart.addBodyPart(messageBodyPart);
            }

            // Sends the last batch. If every file has length 0, the parts were added but no mail
            // goes out.
            if(attachmentsSize > 0)
            {
                if(emailCount > 0)
                {
                    // In the example above, the 10 MB and 5 MB files go out as "Logs-2-X".
                    sendEmail(subject.replaceFirst("-", "-" + (emailCount + 1) + "-"), body, recipients);
                }

                else
                    sendEmail(subject, body, recipients);
            }
        }
    }

    private void sendEmail(String subject, String body, String recipients) throws Exception
    {
        try
        {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(user);
            message.setSubject(subject);

            if(_multipart != null && _multipart.getCount() > 0)
            {
                // The body is added after the attachments and stays in the Multipart until
                // clearAttachments removes it.
                if(body != null && body.length() > 0)
                {
                    MimeBodyPart messageBody = new MimeBodyPart();
                    messageBody.setText(body);
                    _multipart.addBodyPart(messageBody);
                }

                message.setContent(_multipart);
            }

            else
            {
                message.setContent(body, "text/plain");
            }

            // InternetAddress.parse accepts a comma-separated list and throws AddressException on
            // a malformed address.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));

            // The explicit user and password are used to connect, along with the same address list
            // that was set on the message.
            Transport.send(message, InternetAddress.parse(recipients), user, password);
        }
        catch (Exception ex)
        {
            // A failed part lowers the counter, and the failure goes on to sendMail's caller.
            if (emailCount > 0)
            {
                emailCount--;
            }
            throw ex;
        }
    }

    public void clearAttachments() throws MessagingException
    {
        // Removes parts one at a time from the front until none remain, and this includes any body
        // text part.
        while (_multipart.getCount() > 0)
        {
            _multipart.removeBodyPart(0);
        }
    }

    /**
     * Writes every path not ending in ".zip" into zipFile. Each entry is named by the text after
     * the last "/", so two files with the same name from different folders collide: putNextEntry
     * throws, the inner catch prints it, and that file is left out.
     */
    public void zip(String[] files, File zipFile)
    {
        try
        {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (String file : files)
            {
                if (!file.endsWith(".zip"))
                {
                    try
                    {
                        FileInputStream fi = new FileInputStream(file);
                        origin = new BufferedInputStream(fi, BUFFER);

                        ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;

                        while ((count = origin.read(data, 0, BUFFER)) != -1)
                        {
                            out.write(data, 0, count);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (origin != null)
                    {
                        origin.close();
                    }
                }
            }
            // Closing writes the zip's central directory, so a list with no files to add still
            // produces a valid empty archive.
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A read-only DataSource over a byte array. Each getInputStream call returns a new stream that
     * starts from the first byte. Because it is an inner class, it needs a MailSender instance to
     * be constructed.
     */
    public class ByteArrayDataSource implements DataSource
    {
        private byte[] data;
        private String type;

        public ByteArrayDataSource(byte[] data, String type)
        {
            super();
            this.data = data;
            this.type = type;
        }

        public ByteArrayDataSource(byte[] data)
        {
            super();
            this.data = data;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        @Override
        public String getContentType()
        {
            // When the one-argument constructor was used and setType was never called, the data is
            // labelled as generic binary.
            if (type == null)
            {
                return "application/octet-stream";
            }
            else
            {
                return type;
            }
        }

        @Override
        public InputStream getInputStream() throws IOException
        {
            return new ByteArrayInputStream(data);
        }

        @Override
        public String getName()
        {
            return "ByteArrayDataSource";
        }

        @Override
        public OutputStream getOutputStream() throws IOException
        {
            // Writing is not supported, so any attempt to get an output stream fails at once.
            throw new IOException("Not Supported");
        }
    }
}
