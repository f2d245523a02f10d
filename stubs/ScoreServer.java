// Stand-in for the global scorecard server, which can't be had here: not part of the game.
// Run: java stubs/ScoreServer.java 8080
// A GET with name and score records that entry; every GET answers the best ten entries, one
// "NAME SCORE" line each, best first. Entries live in memory only.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer
{
    public static void main(String[] args) throws Exception
    {
        List<String[]> entries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String name = null;
            String score = null;
            String query = exchange.getRequestURI().getRawQuery();
            for(String pair : query == null ? new String[0] : query.split("&"))
            {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                if(kv[0].equals("name"))
                    name = value;
                else if(kv[0].equals("score"))
                    score = value;
            }
            StringBuilder answer = new StringBuilder();
            synchronized(entries)
            {
                if(name != null && score != null && score.matches("\\d{1,9}"))
                    entries.add(new String[] { name, score });
                entries.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                for(int i = 0; i < entries.size() && i < 10; i++)
                    answer.append(entries.get(i)[0]).append(' ').append(entries.get(i)[1]).append('\n');
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try(OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        System.out.println("ScoreServer on port " + args[0]);
    }
}
