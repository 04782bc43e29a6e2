/*
 * Spring REST client error handler that treats HTTP 418 as a wrong-API-protocol signal and throws
 * WrongAPIProtocolVersionException for it. Every other status goes to Spring's
 * DefaultResponseErrorHandler.
 */
package lime.taxi.key.lib.web;

import java.io.IOException;

import lime.taxi.key.lib.dao.WrongAPIProtocolVersionException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;

public class LimeResponseErrorHandler implements ResponseErrorHandler {

    private ResponseErrorHandler errorHandler = new DefaultResponseErrorHandler();

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        // 418 is checked by its raw code first; all other statuses use the default check.
        return (response.getRawStatusCode() == HttpStatus.I_AM_A_TEAPOT.value()) ? true : errorHandler.hasError(response);
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // The server's status text is appended to the exception message.
        if(response.getRawStatusCode() == HttpStatus.I_AM_A_TEAPOT.value())
            throw new WrongAPIProtocolVersionException("Неправильная версия протокола. " + response.getStatusText());

        errorHandler.handleError(response);
    }
}
