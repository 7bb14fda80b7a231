/*
 * Stand-in for the maker's app-store network-check service (DataLoader.NETWORK_CONFIGURATION_URL
 * and the check URLs it hands out, asked by NetCheckUtil). On the phone the maker's servers answer.
 */
package com.vivo.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Answers from netcheck.json beside it (or the file given to StubServers.useNetCheck): GET
 * /network/check gives its "configuration", with "ip" the address the request came from; a request
 * for one of the configuration's check URLs gives {"value": <its "value">}, and one for its
 * apk_download_check URL the file named by "download" (beside that file). The host and path of the
 * request pick the answer; its query (the app's general parameters) is not needed.
 */
class NetCheckServer implements HttpHandler {

    private static final String CONFIGURATION = "/network/check";
    private static final String DOWNLOAD_CHECK = "apk_download_check";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String setting = System.getProperty(StubServers.NETCHECK_PROPERTY);
            Path path = setting != null ? Paths.get(setting) : StubServers.dir().resolve("netcheck.json");
            JsonObject file;
            try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                file = JsonParser.parseReader(in).getAsJsonObject();
            }
            JsonObject configuration = file.getAsJsonObject("configuration");
            String asked = exchange.getRequestURI().getPath();
            if (CONFIGURATION.equals(asked)) {
                JsonObject answer = configuration.deepCopy();
                answer.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                StubServers.sendJson(exchange, answer.toString());
                return;
            }
            asked = "http://" + exchange.getRequestHeaders().getFirst("Host") + asked;
            for (Map.Entry<String, JsonElement> check : configuration.entrySet()) {
                if (!asked.equals(check.getValue().getAsString())) {
                    continue;
                }
                if (DOWNLOAD_CHECK.equals(check.getKey())) {
                    StubServers.send(exchange, 200, "application/octet-stream",
                            Files.readAllBytes(path.resolveSibling(file.get("download").getAsString())));
                } else {
                    JsonObject answer = new JsonObject();
                    answer.add("value", file.get("value"));
                    StubServers.sendJson(exchange, answer.toString());
                }
                return;
            }
            StubServers.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            StubServers.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
