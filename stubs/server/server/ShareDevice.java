/*
 * Stand-in for the screen-share device at the other end of ApSharePresenter's socket (a device,
 * not rebuilt here), reached through its Wi-Fi hotspot. It listens on 127.0.0.1 on a free port
 * and answers the presenter's lines, one at a time, with the same code and 0: "3 <address>"
 * connect, "1" start pushing, "7" stop pushing, "9" keep-alive. It keeps whether it is being
 * pushed to; stop() drops the connection as a device going away does.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ShareDevice {

    private final ServerSocket serverSocket;

    private volatile Socket client;

    private volatile String connectedAddress;

    private volatile boolean pushing;

    private ShareDevice(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public static ShareDevice start() throws IOException {
        final ShareDevice device = new ShareDevice(new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                device.serve();
            }
        }, "ShareDevice");
        thread.setDaemon(true);
        thread.start();
        return device;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The address the phone gave with its connect, or null before one. */
    public String getConnectedAddress() {
        return connectedAddress;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void stop() throws IOException {
        serverSocket.close();
        Socket current = client;
        if (current != null) {
            current.close();
        }
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                client = socket;
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] message = line.trim().split(" ");
                    if ("3".equals(message[0])) {
                        connectedAddress = message.length > 1 ? message[1] : "";
                    } else if ("1".equals(message[0])) {
                        pushing = true;
                    } else if ("7".equals(message[0])) {
                        pushing = false;
                    } else if (!"9".equals(message[0])) {
                        writer.println(message[0] + " -1");
                        continue;
                    }
                    writer.println(message[0] + " 0");
                }
                pushing = false;
            } catch (IOException e) {
                // the phone went away or the device was stopped: wait for the next phone
            }
        }
    }
}
