/*
 * Stand-in for the shop's backend, which can't be had: a small HTTP server on this machine that
 * serves a folder. Run it as `java stubs/shop/Shop.java PORT [FOLDER]` (FOLDER defaults to
 * stubs/shop/data). The folder holds a file "version" and the folders "bras" and "panties" with
 * the costume pictures. The app reaches it through the JVM's proxy settings, so requests come in
 * proxy form and only the end of the path is read:
 *   .../version.php     <int>the version file's number</int>
 *   .../corpinos.php    <properties><url>NAME</url>...</properties> for the files in bras
 *   .../bombachas.php   the same for panties
 *   .../large/NAME      the picture NAME from bras or panties
 * Anything else gets 404.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Shop implements HttpHandler {

    private final Path folder;
    private final HttpServer server;
    /**
     * The paths asked for, in the order they came.
     */
    public final List<String> asked = new CopyOnWriteArrayList<>();

    /**
     * Starts serving at once; port 0 takes a free one.
     */
    public Shop(final int port, final Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        asked.add(path);
        final String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        String type = "text/xml";
        if (name.equals("version.php")) {
            final String version = new String(Files.readAllBytes(folder.resolve("version")), StandardCharsets.UTF_8);
            body = ("<int>" + version.trim() + "</int>").getBytes(StandardCharsets.UTF_8);
        } else if (name.equals("corpinos.php")) {
            body = list("bras");
        } else if (name.equals("bombachas.php")) {
            body = list("panties");
        } else if (path.endsWith("/large/" + name)) {
            for (final String kind : new String[] {"bras", "panties"}) {
                final Path picture = folder.resolve(kind).resolve(name);
                if (Files.isRegularFile(picture)) {
                    body = Files.readAllBytes(picture);
                    type = "image/png";
                }
            }
        }
        System.out.println("shop: " + path + (body == null ? " 404" : " 200"));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] list(final String kind) throws IOException {
        try (Stream<Path> files = Files.list(folder.resolve(kind))) {
            final String urls = files.map(file -> "<url>" + file.getFileName() + "</url>")
                    .sorted().collect(Collectors.joining());
            return ("<properties>" + urls + "</properties>").getBytes(StandardCharsets.UTF_8);
        }
    }

    public static void main(final String[] args) throws IOException {
        final Shop shop = new Shop(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/shop/data"));
        System.out.println("shop: serving on port " + shop.port());
    }
}
