/*
 * Stand-in for the maker's servers that the app asks over the network: the system update server
 * (UpdateServer) and the app store's network-check service (NetCheckServer). On the phone the
 * maker's own servers answer; here both listen on 127.0.0.1:80, where the code's URLs point once
 * their host names are mapped to this machine by stubs/hosts (-Djdk.net.hosts.file). Their data
 * files lie beside this source root, in stubs/servers.
 */
package com.vivo.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the stand-in servers once per JVM. Their settings are kept in system properties, so that
 * a copy of this class loaded by another class loader (each Robolectric sandbox has its own) sees
 * the server already running and steers the same one.
 */
public final class StubServers {

    /** The folder of the data files; the tests and the host example run in the project folder. */
    public static final String DIR_PROPERTY = "stub.servers.dir";
    static final String TABLE_PROPERTY = "stub.servers.update.table";
    static final String NETCHECK_PROPERTY = "stub.servers.netcheck";
    private static final String STARTED_PROPERTY = "stub.servers.started";
    public static final int PORT = 80;

    private StubServers() {
    }

    /** Starts the servers unless they already run in this JVM. */
    public static synchronized void start() {
        if (Boolean.getBoolean(STARTED_PROPERTY)) {
            return;
        }
        HttpServer[] server = new HttpServer[1];
        IOException[] failure = new IOException[1];
        // Started from a daemon thread, so the server's own threads are daemons too and do not keep
        // the JVM alive after the tests or the host example end.
        Thread starter = new Thread(() -> {
            try {
                server[0] = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 16);
                server[0].createContext("/update/", new UpdateServer());
                server[0].createContext("/network/", new NetCheckServer());
                server[0].start();
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "stub-servers");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] instanceof BindException) {
            throw new IllegalStateException("port " + PORT + " of 127.0.0.1 is taken", failure[0]);
        } else if (failure[0] != null) {
            throw new UncheckedIOException(failure[0]);
        }
        System.setProperty(STARTED_PROPERTY, "true");
    }

    /** Makes the update server read its release table from this file; null goes back to its own. */
    public static void useUpdateTable(Path table) {
        if (table == null) {
            System.clearProperty(TABLE_PROPERTY);
        } else {
            System.setProperty(TABLE_PROPERTY, table.toAbsolutePath().toString());
        }
    }

    /** Makes the network-check server answer from this file; null goes back to its own. */
    public static void useNetCheck(Path file) {
        if (file == null) {
            System.clearProperty(NETCHECK_PROPERTY);
        } else {
            System.setProperty(NETCHECK_PROPERTY, file.toAbsolutePath().toString());
        }
    }

    static Path dir() {
        return Paths.get(System.getProperty(DIR_PROPERTY, "stubs/servers"));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
