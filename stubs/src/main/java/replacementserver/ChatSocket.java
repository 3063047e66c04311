// Part of the replacement for the app's own server: the rider chat, a WebSocket (RFC 6455) on its own loopback port.
package replacementserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Clients connect to ws://localhost:PORT/chat with their id token (Authorization header of the
 * upgrade request). They send JSON text packets with their position and distance filter (0 = 50 km,
 * 1 = 200 km, 2 = world), or with a message. A position packet is answered with the kept messages in
 * the client's range; a message goes to every connected client in whose range it was sent, the
 * sender included. Answers are binary frames of UTF-8 JSON.
 */
public class ChatSocket {

    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * Indexed by the client's distance filter: 0, 1 and 2 give 50 km, 200 km and no limit; inRange
     * clamps the index into 0..2, so a filter of 5 acts as 2 and -1 as 0.
     */
    private static final double[] RANGE_METERS = {50000, 200000, Double.MAX_VALUE};
    /**
     * The newest messages kept for answers to position packets; onPacket drops the oldest once a
     * 201st arrives.
     */
    private static final int KEPT_MESSAGES = 200;

    static class Token {
        String text;
    }

    /**
     * Field names match the JSON keys Gson reads and writes, so renaming a field changes what goes
     * over the wire.
     */
    static class Message {
        List<Token> data;
        long memberid;
        String username;
        long timestamp;
        double latitude;
        double longitude;
    }

    /**
     * A packet whose chatMessage is null is a position packet; otherwise it carries a message sent
     * from latitude and longitude.
     */
    static class AppPacket {
        double latitude;
        double longitude;
        int distanceSetting;
        Message chatMessage;
    }

    /**
     * Every answer carries the receiver's own member id alongside the messages.
     */
    static class ServerPacket {
        long yourmemberid;
        List<Message> messages;
    }

    /**
     * One connection past a successful handshake; its position fields are written by its own
     * reader thread and read by the threads of other senders, hence volatile.
     */
    private class Client {
        final Socket socket;
        final OutputStream out;
        final ReplacementServer.Caller caller;
        /**
         * Fixed per email while this server runs, so two connections of the same user share one
         * id.
         */
        final long memberId;
        volatile double latitude;
        volatile double longitude;
        volatile int distanceSetting;
        /** Messages reach a client only after it told its position. */
        volatile boolean positioned;

        Client(Socket socket, ReplacementServer.Caller caller) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.caller = caller;
            this.memberId = memberIdOf(caller.email);
        }

        boolean inRange(Message message) {
            return distanceMeters(latitude, longitude, message.latitude, message.longitude)
                    <= RANGE_METERS[Math.max(0, Math.min(2, distanceSetting))];
        }
    }

    private final ServerSocket serverSocket;
    /**
     * Copy-on-write, so broadcasts in other connection threads can iterate while connections are
     * added or removed.
     */
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /**
     * Guarded by memberIdOf's lock on this object.
     */
    private final Map<String, Long> memberIds = new HashMap<>();
    /**
     * Guarded by synchronizing on the list itself.
     */
    private final List<Message> messages = new ArrayList<>();

    /** Listens on the port of the setting "motobit.chat.port", by default the one after the server's. */
    ChatSocket(int httpPort) throws IOException {
        // Bound to loopback only, with a backlog of 50; a server on 8080 gives a chat on 8081
        // unless the setting is given.
        serverSocket = new ServerSocket(Integer.getInteger("motobit.chat.port", httpPort + 1), 50,
                InetAddress.getLoopbackAddress());
        // A daemon thread, so an open chat socket does not keep the JVM alive.
        Thread accepting = new Thread(this::accept, "chat-accept");
        accepting.setDaemon(true);
        accepting.start();
    }

    /**
     * The port actually bound, which differs from the setting when that is 0.
     */
    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Whether a client of the user is connected and has told its position. */
    public boolean hasPositionedClient(String email) {
        // A user with several connections counts as soon as any one of them has told its position.
        for (Client client : clients) if (client.positioned && client.caller.email.equals(email)) return true;
        return false;
    }

    private synchronized long memberIdOf(String email) {
        Long id = memberIds.get(email);
        if (id == null) {
            // Ids count up from 1 in order of first sight: the first email gets 1, the next new
            // one 2.
            id = (long) memberIds.size() + 1;
            memberIds.put(email, id);
        }
        return id;
    }

    private void accept() {
        while (true) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                // accept fails once the server socket is closed, which ends this thread.
                return;
            }
            Thread connection = new Thread(() -> serve(socket), "chat-client");
            connection.setDaemon(true);
            connection.start();
        }
    }

    private void serve(Socket socket) {
        Client client = null;
        try {
            InputStream in = socket.getInputStream();
            client = handshake(socket, in);
            if (client == null) return;
            // Added only after the 101 answer, so broadcasts never write into a connection still
            // in its handshake.
            clients.add(client);
            readFrames(client, in);
        } catch (IOException e) {
            // the connection ended
        } finally {
            // Removed on every way out, whether close frame, end of stream or read error, so
            // broadcasts stop reaching it.
            if (client != null) clients.remove(client);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Answers the upgrade request: 101 with Sec-WebSocket-Accept, or an error status. */
    private Client handshake(Socket socket, InputStream in) throws IOException {
        String requestLine = readLine(in);
        Map<String, String> headers = new HashMap<>();
        // Headers end at the first empty line; a stream that ends before it throws IOException
        // from readByte.
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            // Names are lower-cased so lookups ignore header case; a repeated header keeps its
            // last value.
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        OutputStream out = socket.getOutputStream();
        String key = headers.get("sec-websocket-key");
        // Only a GET of /chat with a key and an Upgrade of websocket is upgraded; anything else
        // gets 400 and serve closes the socket.
        if (!requestLine.startsWith("GET /chat ") || key == null
                || !"websocket".equalsIgnoreCase(headers.get("upgrade"))) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return null;
        }
        // Checked after the request's shape, so a malformed request gets 400 even without a token.
        ReplacementServer.Caller caller = ReplacementServer.checkIdToken(headers.get("authorization"));
        if (caller == null) {
            out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return null;
        }
        String accept;
        try {
            // Per RFC 6455 the accept value is base64 of the SHA-1 of the client's key followed by
            // the fixed GUID.
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        return new Client(socket, caller);
    }

    /** Reads frames until the close frame: text and binary messages (also fragmented), ping, pong. */
    private void readFrames(Client client, InputStream in) throws IOException {
        // Collects the payloads of a fragmented message from its first frame (opcode 1 or 2) to
        // the frame with FIN set; null between messages.
        ByteArrayOutputStream message = null;
        while (true) {
            int first = in.read();
            if (first < 0) return;
            int second = readByte(in);
            boolean fin = (first & 0x80) != 0;
            int opcode = first & 0x0F;
            // A 7-bit length where 126 and 127 mean a 16-bit or 64-bit length follows, so a
            // 300-byte payload comes as 126 then 0x01 0x2C.
            long length = second & 0x7F;
            if (length == 126) length = readUnsigned(in, 2);
            else if (length == 127) length = readUnsigned(in, 8);
            // Frames from a client must be masked (RFC 6455 5.1).
            if ((second & 0x80) == 0) {
                sendFrame(client, 0x8, new byte[]{0x03, (byte) 0xEA});
                return;
            }
            // The 4-byte masking key follows the length.
            byte[] mask = readFully(in, 4);
            byte[] payload = readFully(in, (int) length);
            // Unmasking XORs payload byte i with mask byte i mod 4.
            for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            if (opcode == 0x8) {
                // A close frame is echoed with its status code, the first two payload bytes, or
                // empty, and reading stops.
                sendFrame(client, 0x8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                return;
            } else if (opcode == 0x9) {
                // A ping gets a pong with the same payload; pongs and other opcodes fall through
                // and are ignored.
                sendFrame(client, 0xA, payload);
            } else if (opcode == 0x1 || opcode == 0x2 || (opcode == 0x0 && message != null)) {
                // A new text or binary frame starts a fresh buffer, dropping any unfinished
                // message; a continuation with no message open is skipped by the condition above.
                if (opcode != 0x0) message = new ByteArrayOutputStream();
                message.write(payload);
                if (fin) {
                    // Text and binary messages alike are decoded as UTF-8 JSON.
                    onPacket(client, message.toString(StandardCharsets.UTF_8));
                    message = null;
                }
            }
        }
    }

    private void onPacket(Client client, String json) throws IOException {
        // Every packet, message or not, moves the client's position, but only a position packet
        // changes its filter and marks it positioned.
        AppPacket packet = ReplacementServer.GSON.fromJson(json, AppPacket.class);
        client.latitude = packet.latitude;
        client.longitude = packet.longitude;
        if (packet.chatMessage == null) {
            // A position packet sets the filter and is answered with the kept messages in range.
            client.distanceSetting = packet.distanceSetting;
            client.positioned = true;
            // Copied under the lock and sent outside it, so writing to a slow client does not hold
            // up other senders.
            List<Message> inRange = new ArrayList<>();
            synchronized (messages) {
                for (Message message : messages) if (client.inRange(message)) inRange.add(message);
            }
            send(client, inRange);
            return;
        }
        // The server fills in sender id, name, time and place; only the message's tokens come from
        // the client.
        Message message = new Message();
        message.data = packet.chatMessage.data;
        message.memberid = client.memberId;
        message.username = client.caller.name;
        message.timestamp = System.currentTimeMillis();
        message.latitude = packet.latitude;
        message.longitude = packet.longitude;
        synchronized (messages) {
            messages.add(message);
            // Removing index 0, the oldest, keeps at most KEPT_MESSAGES.
            if (messages.size() > KEPT_MESSAGES) messages.remove(0);
        }
        // Range is judged by each receiver's own filter and position, so a sender's world filter
        // does not widen who hears it; the sender hears itself only if positioned.
        for (Client receiver : clients) {
            if (receiver.positioned && receiver.inRange(message)) {
                try {
                    send(receiver, Collections.singletonList(message));
                } catch (IOException e) {
                    // that receiver's connection ends in its own thread
                }
            }
        }
    }

    private void send(Client client, List<Message> list) throws IOException {
        ServerPacket packet = new ServerPacket();
        packet.yourmemberid = client.memberId;
        packet.messages = list;
        sendFrame(client, 0x2, ReplacementServer.GSON.toJson(packet).getBytes(StandardCharsets.UTF_8));
    }

    /** One unmasked final frame, as a server sends them. */
    private static void sendFrame(Client client, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // 0x80 sets FIN, so the server never fragments, and the mask bit stays clear, as a server
        // must not mask.
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length < 65536) {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        } else {
            frame.write(127);
            // The 64-bit length, most significant byte first.
            for (int shift = 56; shift >= 0; shift -= 8) frame.write((int) ((long) payload.length >> shift));
        }
        frame.write(payload);
        // Locking the stream keeps frames whole when a broadcast from another thread and this
        // client's own answers write at once.
        synchronized (client.out) {
            client.out.write(frame.toByteArray());
            client.out.flush();
        }
    }

    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine distance on a sphere of radius 6,371 km; one degree of latitude comes to about
        // 111 km.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Reads up to LF and drops every CR, one byte per char, which suits ASCII request headers.
        for (int c = readByte(in); c != '\n'; c = readByte(in)) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new IOException("connection ended");
        return b;
    }

    private static long readUnsigned(InputStream in, int bytes) throws IOException {
        long value = 0;
        // Big-endian, as RFC 6455 sends extended lengths: 0x01 0x2C gives 300.
        for (int i = 0; i < bytes; i++) value = (value << 8) | readByte(in);
        return value;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = in.readNBytes(length);
        // readNBytes returns fewer bytes only at end of stream, which becomes an IOException here.
        if (bytes.length < length) throw new IOException("connection ended");
        return bytes;
    }
}
