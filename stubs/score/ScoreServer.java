// Stand-in for the game's score server, which is not rebuilt: it records the uploaded totals in memory and answers with a text.
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * POST /score with a form "total=N&name=..." records the total and answers with its rank; GET
 * /score answers the ranking, one "total name" line a row, highest first. Start it with
 * `java stubs/score/ScoreServer.java [port]` (8765 by default); it listens on this machine only.
 */
public class ScoreServer {

   final List<int[]> totals = new ArrayList<>();
   final List<String> names = new ArrayList<>();
   HttpServer server;

   public ScoreServer(int port) throws IOException {
      this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      this.server.createContext("/score", this::handle);
      this.server.start();
   }

   public int port() {
      return this.server.getAddress().getPort();
   }

   public void stop() {
      this.server.stop(0);
   }

   public synchronized List<int[]> totals() {
      return new ArrayList<>(this.totals);
   }

   synchronized String answer(String method, String body) {
      if (method.equals("POST")) {
         int total = 0;
         String name = "";
         for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if (kv[0].equals("total")) {
               total = Integer.parseInt(value.trim());
            } else if (kv[0].equals("name")) {
               name = value;
            }
         }
         int rank = 1;
         for (int[] t : this.totals) {
            if (t[0] > total) {
               rank++;
            }
         }
         this.totals.add(new int[] {total});
         this.names.add(name.isEmpty() ? "玩家" + this.totals.size() : name);
         return "上传成功！本次积分：" + total + "，当前排名：" + rank;
      }
      StringBuilder rows = new StringBuilder();
      List<Integer> order = new ArrayList<>();
      for (int i = 0; i < this.totals.size(); i++) {
         order.add(i);
      }
      order.sort((a, b) -> this.totals.get(b)[0] - this.totals.get(a)[0]);
      for (int i : order) {
         rows.append(this.totals.get(i)[0]).append(' ').append(this.names.get(i)).append('\n');
      }
      return rows.toString();
   }

   void handle(HttpExchange exchange) throws IOException {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      in.transferTo(body);
      byte[] reply = this.answer(exchange.getRequestMethod(), body.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
      exchange.sendResponseHeaders(200, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(reply);
      }
   }

   public static void main(String[] args) throws IOException {
      ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
      System.out.println("score server stand-in on http://127.0.0.1:" + server.port() + "/score");
   }
}
