/*
 * Runs Connector.execute against a local JDK HTTP server that records each request body and
 * replies with whatever answer holds, then checks how bodies, answers and failures become
 * ResponseBase objects. A new server is started before each test and stopped after it. Results
 * gives the tests access to ServiceBase.getResult, which maps a response's status to an APIResult
 * code.
 */
package ru.drarelor.merchant.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.domain.secure.RegistrationRequest;
import ru.drarelor.merchant.business.domain.secure.RegistrationResponse;
import ru.drarelor.merchant.business.services.ServiceBase;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

    private HttpServer server;
    private String received;
    private String answer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url() reads it back, so tests need no fixed
        // port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The handler runs on the server's thread; received keeps the last body, read by the
            // test once execute has returned.
            received = body.toString("UTF-8");
            // answer must be set before a request arrives; the length is counted in bytes, which
            // for Cyrillic text exceeds the character count.
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of zero stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/merchant/register";
    }

    private ResponseBase post() {
        return Connector.execute(RuntimeEnvironment.getApplication(), url(),
                new RegistrationRequest("a@b.ru", "79161234567", "secret", "app").toString(), RegistrationResponse.class);
    }

    @Test
    public void formBodyReachesTheServerAndTheAnswerComesBackAsTheResponseClass() {
        answer = "{\"Status\":\"Success\"}";
        ResponseBase response = post();
        assertTrue(response instanceof RegistrationResponse);
        assertEquals(ResultStatus.SUCCESS, response.status);
        // The request's toString gives a form body in which @ is sent as %40.
        assertTrue(received, received.contains("&email=a%40b.ru&phoneNumber=79161234567&password=secret"));
    }

    @Test
    public void errorEnvelopeAndMissingServerBecomeResults() throws Exception {
        answer = "{\"Status\":\"Error\",\"Error\":{\"Неверный код активации\":20}}";
        // An Error envelope maps to server_error, and the message is taken from the key of the
        // Error object.
        ResponseBase error = new Results().check(post());
        assertEquals(ResultStatus.ERROR, error.status);
        assertEquals(APIResult.server_error.code, error.result.code);
        assertEquals("Неверный код активации", error.result.getText());

        int closedPort;
        // The socket only reserves a free port and closes at once, so nothing listens there and
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ResponseBase refused = Connector.execute(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + closedPort + "/merchant/register", "a=1", RegistrationResponse.class);
        assertTrue(refused instanceof RegistrationResponse);
        // The refused connection is reported as connection_timeout, still inside an instance of
        // the requested response class.
        assertEquals(APIResult.connection_timeout.code, refused.result.code);

        answer = "not json";
        // A body that is not JSON gives server_parser_error.
        assertEquals(APIResult.server_parser_error.code, post().result.code);
    }

    @Test
    public void getResultOnSuccessAndOnNullAnswer() {
        ResponseBase success = new ResponseBase();
        success.status = ResultStatus.SUCCESS;
        assertEquals(APIResult.success.code, new Results().check(success).result.code);
        // A null response maps to unknown_error rather than throwing.
        assertEquals(APIResult.unknown_error.code, new Results().check(null).result.code);
    }

    private static class Results extends ServiceBase {
        ResponseBase check(ResponseBase response) {
            return getResult(response);
        }
    }
}
