package cn.jpush.android.service;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native push library and its server link: plain TCP to the host and port
 * it is given. Packets are framed as a 2-byte big-endian length followed by the payload.
 */
final class PushProtocol {

    private static final AtomicInteger handles = new AtomicInteger();
    private static final Map<Integer, Socket> sockets = new ConcurrentHashMap<>();
    private static final Map<Integer, String> errors = new ConcurrentHashMap<>();

    private PushProtocol() {
    }

    /** A new connection handle (never 0). */
    static int InitConn() {
        return handles.incrementAndGet();
    }

    /** Connects the handle; 0 on success. */
    static int InitPush(int handle, String ip, int port) {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), 10000);
            sockets.put(handle, socket);
            return 0;
        } catch (IOException e) {
            errors.put(handle, String.valueOf(e));
            return -1;
        }
    }

    /** Closes the handle; returns the "no connection" handle 0. */
    static int Close(int handle) {
        Socket socket = sockets.remove(handle);
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            errors.put(handle, String.valueOf(e));
        }
        return 0;
    }

    /** Last error text of the handle. */
    static String GetEsg(int handle) {
        return errors.get(handle);
    }

    /** Sends one packet; 0 on success. */
    static int SendPush(int handle, byte[] data) {
        try {
            DataOutputStream out = new DataOutputStream(socket(handle).getOutputStream());
            out.writeShort(data.length);
            out.write(data);
            out.flush();
            return 0;
        } catch (IOException e) {
            errors.put(handle, String.valueOf(e));
            return -1;
        }
    }

    /** Reads one packet into buffer: its length, -994 when none came within timeout seconds, -1 on a closed link. */
    static int RecvPush(int handle, byte[] buffer, int timeout) {
        try {
            byte[] data = readPacket(handle, timeout * 1000);
            System.arraycopy(data, 0, buffer, 0, Math.min(data.length, buffer.length));
            return Math.min(data.length, buffer.length);
        } catch (SocketTimeoutException e) {
            return -994;
        } catch (IOException e) {
            errors.put(handle, String.valueOf(e));
            return -1;
        }
    }

    /**
     * Login: sends id, hex digest, key and host number; the server's answer (its whole packet,
     * length field included) goes into response. 0 when an answer came, else -1.
     */
    static int LogPushWithBack(int handle, byte[] response, long id, String digest, String key, int host) {
        try {
            byte[] digestBytes = digest.getBytes(StandardCharsets.UTF_8);
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(packet);
            out.writeLong(id);
            out.writeShort(digestBytes.length);
            out.write(digestBytes);
            out.writeShort(keyBytes.length);
            out.write(keyBytes);
            out.writeInt(host);
            if (SendPush(handle, packet.toByteArray()) != 0) {
                return -1;
            }
            byte[] data = readPacket(handle, 30000);
            int length = data.length;
            response[0] = (byte) (length >> 8);
            response[1] = (byte) length;
            System.arraycopy(data, 0, response, 2, Math.min(length, response.length - 2));
            return 0;
        } catch (IOException e) {
            errors.put(handle, String.valueOf(e));
            return -1;
        }
    }

    /** Reads one length-prefixed packet, waiting at most timeoutMillis. */
    private static byte[] readPacket(int handle, int timeoutMillis) throws IOException {
        Socket socket = socket(handle);
        socket.setSoTimeout(timeoutMillis);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return data;
    }

    private static Socket socket(int handle) throws IOException {
        Socket socket = sockets.get(handle);
        if (socket == null) {
            throw new IOException("not connected: " + handle);
        }
        return socket;
    }
}
