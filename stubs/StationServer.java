// Stand-in for the stats server that the app posts to and for the radio stations, on this machine:
// java stubs/StationServer.java [port]   (port 80 by default, which needs root)
// The app reaches it as stats.example (the hosts file stubs/hosts) and reaches the stations through
// it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=80). It keeps the favorite and
// play counts per station ID in memory, and answers every other request with an endless generated
// tone, a WAV stream, until the client closes. It reads requests off the socket itself, since the
// JDK's HTTP server refuses a proxy request for a station address without a path ("http://host:port").
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class StationServer {

    private static final int RATE = 8000;
    /** Per station ID: plays, favorites. */
    private static final Map<Integer, int[]> counts = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("StationServer on port " + port);
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        }
    }

    private static void serve(Socket client) {
        try (client) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            // A proxy request names the whole URL; only its path matters here.
            String target = line(in).split(" ")[1];
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            Map<String, String> form = form(new String(in.readNBytes(length), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            switch (target.replaceFirst("^http://[^/]*", "")) {
                case "/android/mexicanfavorite.php": {
                    int id = Integer.parseInt(form.getOrDefault("radio_id", "0"));
                    count(id, 1, Integer.parseInt(form.getOrDefault("add", "0")) - Integer.parseInt(form.getOrDefault("remove", "0")));
                    System.out.println("favorite radio_id=" + id + " add=" + form.get("add") + " remove=" + form.get("remove"));
                    answer(out, "");
                    break;
                }
                case "/android/mexicanradio_stats.php": {
                    int id = Integer.parseInt(form.getOrDefault("station", "0"));
                    count(id, 0, 1);
                    System.out.println("station " + id);
                    answer(out, "");
                    break;
                }
                case "/android/get_mexicanradio_stats.php": {
                    StringBuilder text = new StringBuilder();
                    synchronized (counts) {
                        counts.forEach((id, c) -> text.append(id).append(" plays=").append(c[0]).append(" favorites=").append(c[1]).append('\n'));
                    }
                    answer(out, text.toString());
                    break;
                }
                default:
                    stream(out, target);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("request failed: " + e);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                throw new IOException("request ended early");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void count(int id, int which, int change) {
        synchronized (counts) {
            counts.computeIfAbsent(id, k -> new int[2])[which] += change;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(OutputStream out, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** An 8 kHz 8-bit mono WAV of a 440 Hz tone, sent at its own pace until the client closes. */
    private static void stream(OutputStream out, String target) {
        System.out.println("stream " + target);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(-1).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
        byte[] second = new byte[RATE];
        for (int i = 0; i < RATE; i++) {
            second[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        try {
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(header.array());
            while (true) {
                out.write(second);
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException closed) {
            System.out.println("stream closed " + target);
        }
    }
}
