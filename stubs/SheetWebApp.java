// Stand-in for the owner's sheet web app, which can't be had here. It serves on 127.0.0.1 at the
// given port and answers GET with the sheet's rows as a JSON array of objects, keyed by the sheet's
// header row. Run: java stubs/SheetWebApp.java PORT SHEET.csv
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class SheetWebApp {
	
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			if (!exchange.getRequestMethod().equals("GET")) {
				exchange.sendResponseHeaders(405, -1);
			} else {
				byte[] body = rows(Path.of(args[1])).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}
	
	// The sheet is read anew for every request, so an edit shows at the next one.
	static String rows(Path sheet) throws java.io.IOException {
		List<String> lines = Files.readAllLines(sheet, StandardCharsets.UTF_8);
		String[] keys = lines.get(0).split(",", -1);
		StringBuilder json = new StringBuilder("[");
		for (String line : lines.subList(1, lines.size())) {
			String[] cells = line.split(",", -1);
			json.append(json.length() > 1 ? ",{" : "{");
			for (int i = 0; i < keys.length; i++) {
				json.append(i > 0 ? "," : "").append(quote(keys[i])).append(':').append(quote(i < cells.length ? cells[i] : ""));
			}
			json.append('}');
		}
		return json.append(']').toString();
	}
	
	static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
