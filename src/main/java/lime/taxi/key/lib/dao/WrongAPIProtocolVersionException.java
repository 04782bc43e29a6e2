package lime.taxi.key.lib.dao;

import org.springframework.web.client.RestClientException;

/**
 * The server answered HTTP 418: it does not serve this version of the API protocol. Unchecked, so
 * it reaches the caller of a REST method unwrapped.
 */
public class WrongAPIProtocolVersionException extends RestClientException {

    public WrongAPIProtocolVersionException(String message) {
        super(message);
    }
}
