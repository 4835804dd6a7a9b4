// Stand-in for the story server: serves a folder's stories.json (one story a line), 5 a page, and its files.
package storyserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

public class StoryServer {

    public static HttpServer start(int port, File dir) throws IOException {
        List<String> stories = Files.readAllLines(new File(dir, "stories.json").toPath()).stream()
                .filter(line -> line.startsWith("{")).map(line -> line.replaceAll(",$", "")).collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            String query = exchange.getRequestURI().getQuery();
            File file = new File(dir, path);
            byte[] body;
            if (path.equals("stories")) {
                int after = query == null ? 0 : Integer.parseInt(query.replace("after=", ""));
                body = stories.stream().filter(s -> Integer.parseInt(s.replaceAll("\\D*(\\d+).*", "$1")) > after).limit(5)
                        .collect(Collectors.joining(",", "[", "]")).getBytes("UTF-8");
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
