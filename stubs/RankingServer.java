// Stand-in for the game's ranking server, which can't be had here. It answers the POSTs that the
// result screen's * key sends to /i/iappli/micro/ranking.cgi, keeps the best score of each ID for as
// long as it runs, and answers the poster's place among all IDs. Start: java stubs/RankingServer.java PORT
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class RankingServer {
	public static void main(String[] args) throws Exception {
		final Map<String, Integer> best = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/i/iappli/micro/ranking.cgi", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
			Map<String, String> form = new HashMap<>();
			for (String field : body.toString("UTF-8").split("&")) {
				String[] kv = field.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			String id = form.get("name");
			String answer;
			synchronized (best) {
				best.merge(id, Integer.parseInt(form.get("score")), Math::max);
				int place = 1;
				for (int s : best.values()) {
					if (s > best.get(id)) {
						place++;
					}
				}
				answer = "RANK " + place + "/" + best.size();
			}
			System.out.println(form + " -> " + answer);
			byte[] out = answer.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.out.println("ranking stand-in on port " + args[0]);
	}
}
