/*
 * Receives audio packets over UDP for MobileAudioRouter and feeds them to its jitter buffer. The
 * loop blocks on the socket and drops datagrams whose sender fails the paired-TV check or that
 * lack a valid header. For each good datagram it wraps the sequence number, timestamp and payload
 * in a HidConnectionState. It runs until the coroutine scope is cancelled or the router's
 * activeState turns false, which is what StopAudioCoroutine does.
 */
package app.audio;

import android.util.Log;

import app.clocksync.HidConnectionState;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class UdpAudioReceiver extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final MobileAudioRouter controller;
    public final DatagramSocket socket;

    public UdpAudioReceiver(MobileAudioRouter mobileAudioRouter, DatagramSocket datagramSocket, Continuation continuation) {
        super(2, continuation);
        this.controller = mobileAudioRouter;
        this.socket = datagramSocket;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        UdpAudioReceiver udpAudioReceiver = new UdpAudioReceiver(this.controller, this.socket, continuation);
        // The launching scope is kept so invokeSuspend can check isActive on it.
        udpAudioReceiver.scope = obj;
        return udpAudioReceiver;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        UdpAudioReceiver udpAudioReceiver = (UdpAudioReceiver) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The body's return value is ignored; invoke always returns Unit.
        udpAudioReceiver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        // One 2048-byte buffer and one packet are reused for every receive. Each payload is copied
        // out before the next datagram arrives.
        byte[] bArr = new byte[2048];
        DatagramPacket datagramPacket = new DatagramPacket(bArr, 2048);
        MobileAudioRouter mobileAudioRouter = this.controller;
        String str = mobileAudioRouter.logTag;
        DatagramSocket datagramSocket = this.socket;
        Log.i(str, "UDP Audio Receiver loop active on port " + datagramSocket.getLocalPort());
        while (true) {
            // Both exit checks run only between receives. Because receive blocks, a stop takes
            // effect after the next datagram or a socket error.
            if (!CoroutineScopeKt.isActive(coroutineScope)) {
                break;
            }
            if (!(Boolean) ((MutableStateFlow) mobileAudioRouter.activeState).getValue()) {
                break;
            }
            try {
                datagramSocket.receive(datagramPacket);
                InetAddress address = datagramPacket.getAddress();
                HidConnectionState packet = null;
                String hostAddress = address != null ? address.getHostAddress() : null;
                String pairedTvIp = mobileAudioRouter.authStore.getPairedTvIp();
                // accept packets from the paired TV, from loopback, or from an emulator host
                if (hostAddress != null && (pairedTvIp == null || StringsKt.isBlank(pairedTvIp) || Intrinsics.areEqual(hostAddress, pairedTvIp) || Intrinsics.areEqual(hostAddress, "127.0.0.1") || Intrinsics.areEqual(hostAddress, "10.0.2.2") || Intrinsics.areEqual(pairedTvIp, "127.0.0.1") && (Intrinsics.areEqual(hostAddress, "10.0.2.2") || Intrinsics.areEqual(hostAddress, "10.0.2.15")))) {
                    int length = datagramPacket.getLength();
                    // 16 bytes is the header size: 2 marker bytes, 4 for the sequence, 8 for the
                    // timestamp and 2 for the payload length.
                    if (length >= 16) {
                        // header: 'T', 'V', sequence (int), timestamp (long), payload length (unsigned short)
                        ByteBuffer order = ByteBuffer.wrap(bArr, 0, length).order(ByteOrder.BIG_ENDIAN);
                        byte b = order.get();
                        byte b2 = order.get();
                        if (b == 84 && b2 == 86) {
                            int i = order.getInt();
                            long j = order.getLong();
                            // Masking with 65535 reads the length as unsigned, from 0 to 65535.
                            int s = order.getShort() & 65535;
                            length -= 16;
                            // The declared payload length must fit in the bytes after the header,
                            // and any extra trailing bytes are ignored. Example: a 216-byte
                            // datagram declaring 200 yields a 200-byte payload, while one
                            // declaring 300 is dropped.
                            if (s <= length) {
                                byte[] bArr2 = new byte[s];
                                order.get(bArr2);
                                packet = new HidConnectionState(i, j, bArr2);
                            }
                        }
                    }
                    if (packet != null) {
                        mobileAudioRouter.jitterBuffer.addPacket(packet);
                    }
                }
            } catch (Exception e) {
                // An error while still active is swallowed and the loop continues. Once stopped or
                // cancelled, an error such as a closed socket ends the loop.
                if (!CoroutineScopeKt.isActive(coroutineScope) || !(Boolean) ((MutableStateFlow) mobileAudioRouter.activeState).getValue()) {
                    break;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
