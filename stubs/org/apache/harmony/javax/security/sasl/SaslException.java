/* Stand-in replacement for the SASL exception the org.jump connection library may report, written from its caller (JUMPManager). */
package org.apache.harmony.javax.security.sasl;

/**
 * A failed SASL authentication. JUMPManager treats it like a wrong token.
 */
public class SaslException extends Exception {

    private static final long serialVersionUID = 1L;
}
