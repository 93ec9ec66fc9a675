/*
 * A stand-in for the billing server, which cannot be had here: it listens on
 * localhost, reads the fee from a request to /fee?fee=N and answers "fee=0",
 * nothing charged. Start: java stubs/billing/BillingServer.java
 */
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class BillingServer implements HttpHandler {
	private final boolean charges;

	private BillingServer(boolean charges) {
		this.charges = charges;
	}

	/** only test code asks for one that charges */
	public static HttpServer start(int port, boolean charges) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/fee", new BillingServer(charges));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(8765, false);
		System.out.println("billing stand-in on http://localhost:8765/fee");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		int fee = Integer.parseInt(query.substring(query.indexOf("fee=") + 4));
		byte[] answer = ("fee=" + (charges ? fee : 0) + "\r\n").getBytes();
		System.out.println("asked for " + fee + ", answered " + new String(answer).trim());
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
