// Stand-in for the host platform's SMAccessTokenExpiredException: only the members this project uses.
package org.jkiss.dbeaver.model.security.exception;

/**
 * The server refused the access token because it has expired.
 */
public class SMAccessTokenExpiredException extends SMException {

    public SMAccessTokenExpiredException(String message) {
        super(message);
    }
}
