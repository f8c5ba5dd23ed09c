/*
 * Stand-in for the ESP sensor module, a device that can't be had here. It listens on a loopback port
 * and answers each POST /pageone with one line HIST{"c1":…,"c2":…} that holds the next reading of a
 * readings file: one reading a line, its values (c1 first) separated by commas or spaces. After the
 * last reading it starts again at the first.
 * Run: java stubs/device/esp/EspDevice.java PORT READINGS_FILE
 */
package esp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class EspDevice {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        List<String> readings = Files.readAllLines(Paths.get(args[1])).stream()
                .map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toList());
        AtomicInteger next = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pageone", exchange -> {
            exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String[] values = readings.get(next.getAndIncrement() % readings.size()).split("[,\\s]+");
            StringBuilder line = new StringBuilder("HIST{");
            for (int i = 0; i < values.length; i++) {
                line.append(i > 0 ? "," : "").append("\"c").append(i + 1).append("\":").append(values[i]);
            }
            byte[] body = line.append("}\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("EspDevice on 127.0.0.1:" + port + ", " + readings.size() + " readings from " + args[1]);
    }
}
