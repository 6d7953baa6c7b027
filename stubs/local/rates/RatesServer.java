// Stand-in for the two exchange-rate servers that CurrencyManager calls: the rates file
// (currency/currencyV4.json) and the historical-rates service (api/historical/<yyyy-MM-dd>.json).
// An HTTP server on this machine holding a small rates table against one base; every answer is
// rebased to the base asked for. The rates file names the codes in lower case (the app looks them up
// by CurrencyItem.codeName()), the historical answers in upper case (looked up by CurrencyItem.code). Tests start it with start(port); by hand:
// java stubs/local/rates/RatesServer.java <port>
package local.rates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class RatesServer {
  /** Units of each currency for one US dollar. */
  private static final Map<String, Double> TABLE = new LinkedHashMap<>();

  static {
    TABLE.put("USD", 1.0);
    TABLE.put("EUR", 0.92);
    TABLE.put("GBP", 0.79);
    TABLE.put("CHF", 0.88);
    TABLE.put("JPY", 151.6);
    TABLE.put("TRY", 32.0);
  }

  private final HttpServer server;

  private RatesServer(HttpServer server) {
    this.server = server;
  }

  /** Serves on this machine's loopback address, on [port] (0 picks a free one). */
  public static RatesServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/currency/currencyV4.json", exchange -> answer(exchange, "USD", null, true));
    server.createContext("/api/historical/", exchange -> {
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      String path = exchange.getRequestURI().getPath();
      if (!path.matches("/api/historical/\\d{4}-\\d{2}-\\d{2}\\.json")) {
        send(exchange, 404, "{\"error\":true,\"message\":\"not_found\"}");
        return;
      }
      answer(exchange, query.getOrDefault("base", "USD"), query.get("symbols"), false);
    });
    server.start();
    return new RatesServer(server);
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** {"base":B,"rates":{code: units of code for one B}}, for [symbols] (comma separated) or all. */
  private static void answer(HttpExchange exchange, String base, String symbols, boolean lowerCase) throws IOException {
    Double baseRate = TABLE.get(base.toUpperCase(Locale.ROOT));
    if (baseRate == null) {
      send(exchange, 400, "{\"error\":true,\"message\":\"invalid_base\"}");
      return;
    }
    StringBuilder rates = new StringBuilder();
    for (Map.Entry<String, Double> entry : TABLE.entrySet()) {
      if (symbols != null && !("," + symbols.toUpperCase(Locale.ROOT) + ",").contains("," + entry.getKey() + ",")) {
        continue;
      }
      rates.append(rates.length() == 0 ? "" : ",").append('"')
          .append(lowerCase ? entry.getKey().toLowerCase(Locale.ROOT) : entry.getKey()).append("\":")
          .append(String.format(Locale.ROOT, "%.6f", entry.getValue() / baseRate));
    }
    send(exchange, 200, "{\"base\":\"" + base.toUpperCase(Locale.ROOT) + "\",\"rates\":{" + rates + "}}");
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> values = new LinkedHashMap<>();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        int at = pair.indexOf('=');
        if (at > 0) {
          values.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return values;
  }

  private static void send(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public static void main(String[] args) throws IOException {
    RatesServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Rates stand-in on http://localhost:" + server.port() + "/");
  }
}
