/*
 * Stand-in for the ad server (the host ads.example of the app's URLs), not the real service.
 * Run: java stubs/AdServer.java PORT ADS.json
 * It answers every ad request with the JSON list of ad sources in ADS.json, and prints each install
 * record (appId, adId, language) that the app posts. The app reaches it as its HTTP proxy:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * One loopback handler serves every path with status 200: install-record posts get an empty JSON
 * object, and everything else gets the file read at startup.
 */
public class AdServer {

	public static void main(String[] args) throws Exception {
		byte[] ads = Files.readAllBytes(Path.of(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = ads;
			if (exchange.getRequestURI().getPath().endsWith("installRecord.action")) {
				System.out.println("install record " + body);
				reply = "{}".getBytes(StandardCharsets.UTF_8);
			} else {
				System.out.println("ad request " + body);
			}
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.out.println("ad server stand-in on 127.0.0.1:" + args[0]);
	}
}
