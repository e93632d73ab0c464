/*
 * Stand-in for the network ticket printers (ESC/POS on TCP port 9100, which the seeded printers point at):
 * it listens on 127.0.0.1 and appends each document it receives to a file, as the paper would show it:
 * the text (code page 858), "[coupe]" where the printer cuts, "[ouverture du tiroir]" for the cash-drawer
 * command; the other commands (bold, size, alignment, reverse) are left out.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class PrinterStandIn implements Closeable {

    private static final Charset CP858 = Charset.forName("IBM00858");
    private static final int ESC = 0x1b;
    private static final int GS = 0x1d;

    private final ServerSocket server;
    private final File file;

    public PrinterStandIn(int port, File file) throws IOException {
        this.file = file;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "printer-stand-in-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String text = decode(socket.getInputStream().readAllBytes());
                synchronized (PrinterStandIn.class) {
                    Files.writeString(file.toPath(), text, StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The port it listens on (the one given, or the one the system chose for 0). */
    public int getPort() {
        return server.getLocalPort();
    }

    static String decode(byte[] data) {
        StringBuilder text = new StringBuilder();
        ByteArrayOutputStream chars = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b != ESC && b != GS) {
                chars.write(b);
                continue;
            }
            text.append(new String(chars.toByteArray(), CP858));
            chars.reset();
            int command = i + 1 < data.length ? data[i + 1] : 0;
            if (b == ESC && command == 'p') {
                text.append("[ouverture du tiroir]\n");
                i += 4;
            } else if (b == GS && command == 'V') {
                text.append("[coupe]\n");
                i += 2;
            } else if (b == ESC && command == '@') {
                i += 1;
            } else {
                i += 2;
            }
        }
        return text.append(new String(chars.toByteArray(), CP858)).toString();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
