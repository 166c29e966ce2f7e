/*
 * Stand-in for the control panel, the outside ad service that the library reads; the panel itself is not rebuilt.
 * A small HTTP server on 127.0.0.1 that answers each GET with the file at that path under FOLDER
 * (a route's JSON, or an image that an "emoticon" URL names), "//" read as "/", and 404 where there is no file.
 * Run: java stubs/PanelStub.java PORT FOLDER
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

public class PanelStub {

    public static void main(String[] args) throws IOException {
        ServerSocket panel = start(Integer.parseInt(args[0]), Paths.get(args[1]), path -> System.out.println("GET " + path));
        System.out.println("Panel stand-in on http://127.0.0.1:" + panel.getLocalPort() + "/ serving " + args[1]);
    }

    // Port 0 takes a free one; each request's path goes to served
    public static ServerSocket start(int port, Path folder, Consumer<String> served) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    answer(client, folder, served);
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }).start();
        return server;
    }

    private static void answer(Socket client, Path folder, Consumer<String> served) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        String path = line.split(" ")[1].split("\\?")[0].replaceAll("/+", "/");
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            // headers
        }
        served.accept(path);
        Path file = folder.resolve(path.substring(1));
        boolean found = Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : new byte[0];
        String status = found ? "200 OK" : "404 Not Found";
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
