// Stand-in for the map tile servers on the internet, used when running the
// MIDlet in MicroEmulator and in tests. It is not part of the MIDlet JAR.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import unnamed.MyConstants;

/**
 * An HTTP proxy on 127.0.0.1 that answers {@code http://HOST/tile?x=X&y=Y&z=Z}
 * with a generated 256x256 PNG coloured by the tile type of {@code HOST}:
 * map, satellite or terrain, as listed in {@link MyConstants}.
 */
public final class TileServer {
    private static final int SIZE = 256;
    private static final String[][] HOSTS =
            {MyConstants.tileServers, MyConstants.satelliteServers, MyConstants.terrainServers};
    private static final Color[] GROUND = {new Color(0xF2E6CC), new Color(0x1E4D2B), new Color(0xC49A6C)};
    private static final Color[] BORDER = {new Color(0x9C8A66), new Color(0x0A2412), new Color(0x6E4A28)};
    private static final Color[] TEXT = {Color.BLACK, Color.WHITE, Color.BLACK};

    private TileServer() { }

    /**
     * Starts the server on 127.0.0.1; requests are handled concurrently.
     *
     * @param port the port to listen on, or 0 for a free one
     * @return the running server; its port is {@code getAddress().getPort()}
     * @throws IOException if the port cannot be bound
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", TileServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /**
     * Starts the server on the port given in {@code args[0]} and prints that port.
     *
     * @param args the port to listen on (0 for a free one)
     * @throws IOException if the port cannot be bound
     */
    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("TileServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            int type = typeOf(host == null ? "" : host.replaceFirst(":.*", ""));
            Map<String, Integer> q = query(uri.getRawQuery());
            if (type < 0 || !"/tile".equals(uri.getPath()) || q == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] png = draw(type, q.get("z") + "/" + q.get("x") + "/" + q.get("y"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
        } finally {
            exchange.close();
        }
    }

    /** Returns 0 (map), 1 (satellite) or 2 (terrain) for a known host, else -1. */
    private static int typeOf(String host) {
        for (int type = 0; type < HOSTS.length; type++) {
            if (Arrays.asList(HOSTS[type]).contains(host.toLowerCase(Locale.ROOT))) {
                return type;
            }
        }
        return -1;
    }

    /** Parses integer parameters x, y and z; null if one is missing or not an integer. */
    private static Map<String, Integer> query(String raw) {
        Map<String, Integer> params = new HashMap<>();
        try {
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], Integer.valueOf(kv.length > 1 ? kv[1] : ""));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return params.keySet().containsAll(Arrays.asList("x", "y", "z")) ? params : null;
    }

    private static byte[] draw(int type, String label) throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(GROUND[type]);
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(BORDER[type]);
        g.drawRect(0, 0, SIZE - 1, SIZE - 1);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.setColor(TEXT[type]);
        FontMetrics fm = g.getFontMetrics();
        g.drawString(label, (SIZE - fm.stringWidth(label)) / 2, (SIZE - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
