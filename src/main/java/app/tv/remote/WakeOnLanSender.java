package app.tv.remote;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import kotlinx.coroutines.CoroutineScope;
import kotlin.io.CloseableKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class WakeOnLanSender extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Receiver passed to create, stored on the new instance.
     */
    public Object scope;

    public final String macAddress;

    public final int port;

    public WakeOnLanSender(int port, String macAddress, Continuation continuation) {

        super(2, continuation);
        this.macAddress = macAddress;
        this.port = port;

    }

    @Override
    public final Continuation create(Object receiver, Continuation continuation) {

        WakeOnLanSender sender = new WakeOnLanSender(
                port,
                macAddress,
                continuation);

        sender.scope = receiver;

        return sender;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {

        Object create = create((CoroutineScope) receiver, (Continuation) continuation);

        return ((WakeOnLanSender) create).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {

        String address = macAddress;
        int port = this.port;

        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(value);

        CoroutineScope coroutineScope = (CoroutineScope) scope;

        // Blank covers empty and whitespace-only strings, so "   " is rejected here before any
        // parsing.
        if (StringsKt.isBlank(address)) {

            Log.w("WakeOnLan", "Empty MAC address, skipping Wake-on-LAN packet");

            return Boolean.FALSE;
        }

        boolean sent = false;

        try {
            byte[] macAddressBytes;
            // Colon-separated, dash-separated or bare twelve-digit hex is accepted. Anything else
            // returns null, and the method gives false.
            macAddressBytes = MacAddressParser.parseMacAddress(address);

            if (macAddressBytes == null) {

                String string = "Invalid MAC address format: ";

                StringBuilder sb = new StringBuilder();

                sb.append(string);
                sb.append(address);

                string = sb.toString();

                Log.e("WakeOnLan", string);

                return Boolean.FALSE;
            }

            // Magic Packet: 6 bytes of 0xFF followed by 16 repetitions of the target MAC address
            int packetSize = 6 + (16 * macAddressBytes.length);
            // With a six-byte MAC this is 6 + 16 × 6 = 102 bytes. Bytes 0–5 are 0xFF, copy i lands
            // at offset 6 + 6i, and the last copy fills bytes 96–101.
            byte[] buffer = new byte[packetSize];

            for (int i = 0; i < 6; i++) {
                buffer[i] = (byte) 0xFF;
            }

            for (int i = 0; i < 16; i++) {
                System.arraycopy(
                        macAddressBytes,
                        0,
                        buffer,
                        6 + (i * macAddressBytes.length),
                        macAddressBytes.length
                );
            }

            InetAddress broadcastAddress;
            broadcastAddress = InetAddress.getByName("255.255.255.255");

            DatagramPacket packet = new DatagramPacket(
                    buffer,
                    packetSize,
                    broadcastAddress,
                    port
            );

            DatagramSocket socket = new DatagramSocket();

            try {
                // SO_BROADCAST must be enabled before sending to the broadcast address, or the
                // send can be refused.
                socket.setBroadcast(true);
                socket.send(packet);

            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    try {
                        // On a send failure, the socket is closed with the original throwable,
                        // which is then rethrown. An Exception is caught just below, logged, and
                        // gives false. An Error is caught neither here nor in the outer handler,
                        // so it leaves the method.
                        CloseableKt.closeFinally(socket, th);
                        throw th2;

                    } catch (Exception e) {

                        String string = "Failed to broadcast Wake-on-LAN packet to ";
                        StringBuilder sb = new StringBuilder();
                        sb.append(string);
                        sb.append(address);
                        sb.append(": ");
                        sb.append(e.getMessage());
                        string = sb.toString();

                        Log.e("WakeOnLan", string, e);

                        return Boolean.FALSE;
                    }
                }
            }
            // Reached only when the send succeeded. The socket is closed with no pending exception
            // before success is logged.
            CloseableKt.closeFinally(socket, null);

            String string = "Wake-on-LAN Magic Packet successfully sent to ";
            StringBuilder sb = new StringBuilder();
            sb.append(string);
            sb.append(address);
            sb.append(" on port ");
            sb.append(port);
            string = sb.toString();

            Log.i("WakeOnLan", string);
            sent = true;

        } catch (Exception e) {

            // Covers failures before the send, such as resolving the address or opening the
            // socket; sent stays false.
            String string = "Failed to broadcast Wake-on-LAN packet to ";
            StringBuilder sb = new StringBuilder();
            sb.append(string);
            sb.append(address);
            sb.append(": ");
            sb.append(e.getMessage());
            string = sb.toString();

            Log.e("WakeOnLan", string, e);
        }

        // Autoboxed to a Boolean, matching the Boolean.FALSE returns above.
        return sent;
    }
}
