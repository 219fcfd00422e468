package ralleren.bsd.backseat.gmail;

import java.security.Provider;

/**
 * The security provider that MailSender registers before it builds a mail session. MailSender
 * needs no algorithm of its own from it: SMTP over SSL uses the platform's default socket
 * factory, so the provider adds no services.
 */
public final class JSSEProvider extends Provider
{
    @SuppressWarnings("deprecation")
    public JSSEProvider()
    {
        // The double-version constructor is deprecated on newer Java, hence the suppression. 1.0
        // is the version the provider reports.
        super("BackSeatJSSE", 1.0, "JSSE provider registered by MailSender");
    }
}
