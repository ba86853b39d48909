/*
 * Stand-in: starts the replacement servers under stubs/standin on 127.0.0.1, for running the app
 * and the IM SDK against them by hand. Ports come from system properties.
 */
package standin;

import java.io.IOException;

import standin.backend.BackendServer;
import standin.im.ImServer;

/**
 * Starts the backend stand-in (backend.port, default 8090) and the IM server stand-in (im.port,
 * default 5227, and its HTTP services on im.http.port, default 8091), sharing one TokenStore so
 * that the IM server accepts the tokens the backend issues.
 */
public class Main {

	public static void main(String[] args) throws IOException {
		TokenStore tokens = new TokenStore();
		BackendServer backend = new BackendServer(tokens);
		backend.start(Integer.getInteger("backend.port", 8090));
		ImServer im = new ImServer(tokens);
		im.start(Integer.getInteger("im.port", 5227), Integer.getInteger("im.http.port", 8091));
		System.out.println("backend stand-in: http://127.0.0.1:" + backend.getPort());
		System.out.println("IM stand-in: 127.0.0.1:" + im.getTcpPort() + ", HTTP services on port "
				+ im.getHttpPort());
	}
}
