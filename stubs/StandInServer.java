/*
 * Stand-in for the servers the trackers talk to, none of which can be had here: the configuration
 * server (<source><profileId>.js), the collection servers a configuration names and the app
 * tracker's receivers (records as GET queries), the diagnostic server SDKErrorReporter posts to, and
 * the geography server. Run from the project's root: java stubs/StandInServer.java [port] (80 by
 * default), with stubs/hosts pointing the fixed host names at 127.0.0.1.
 *
 * - GET .../<name>.js serves stubs/config/<name>.js;
 * - GET /v2/g.aspx answers the caller's location from stubs/geo.txt as decimal character codes
 *   joined by "-";
 * - any other GET is a record: its path and decoded fields are printed;
 * - a POST is an error report: its body is printed.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StandInServer {
	private static final Path ROOT = Paths.get("stubs");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		System.out.println("stand-in server on 127.0.0.1:" + port);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = new byte[0];
		int status = 200;
		if ("POST".equals(ex.getRequestMethod())) {
			System.out.println("error report: " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} else if (path.endsWith(".js")) {
			Path file = ROOT.resolve("config").resolve(Paths.get(path).getFileName().toString());
			if (Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			} else {
				status = 404;
			}
			System.out.println("configuration " + path + ": " + status);
		} else if (path.equals("/v2/g.aspx")) {
			String location = lookUp(ex.getRemoteAddress().getAddress().getHostAddress());
			if (location == null) {
				status = 404;
			} else {
				List<String> codes = new ArrayList<String>();
				for (char c : location.toCharArray()) {
					codes.add(String.valueOf((int) c));
				}
				body = String.join("-", codes).getBytes(StandardCharsets.UTF_8);
			}
			System.out.println("geography for " + ex.getRemoteAddress() + ": " + location);
		} else {
			StringBuilder sb = new StringBuilder("record " + ex.getRequestHeaders().getFirst("Host") + path);
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					sb.append("\n  ").append(pair.substring(0, i).replace("?", "")).append(" = ")
							.append(URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
			System.out.println(sb);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The location of an address in stubs/geo.txt, lines of address=location. */
	private static String lookUp(String address) throws IOException {
		for (String line : Files.readAllLines(ROOT.resolve("geo.txt"), StandardCharsets.UTF_8)) {
			String[] kv = line.split("=", 2);
			if (kv.length == 2 && kv[0].trim().equals(address)) {
				return kv[1].trim();
			}
		}
		return null;
	}
}
