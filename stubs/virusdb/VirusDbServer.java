/*
 * Stand-in for the virus definitions server at GetServerVirusDefsService.DB_URL, which can't be had here.
 * Serves version.html, blacklist_apps.xml and blacklist_files.xml from stubs/virusdb/data, chosen by the
 * last segment of the requested path; 404 for anything else.
 * Start from the project's root: java stubs/virusdb/VirusDbServer.java PORT
 * and point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package virusdb;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class VirusDbServer {

	private static final List<String> FILES = List.of("version.html", "blacklist_apps.xml", "blacklist_files.xml");

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (FILES.contains(name)) {
				byte[] body = Files.readAllBytes(Paths.get("stubs/virusdb/data", name));
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
