/*
 * Connects to a device over ADB inside a coroutine and reports the outcome both as a connection
 * state on AdbManager and as a boxed result. The suspend lambda works out the host and port,
 * resets the manager's session, makes sure a key pair exists in the app's files directory, opens a
 * Dadb connection and probes it with an echo command. The live Dadb is stored in controller.adb,
 * which the other operations in this package read, and controller.state is set again before each
 * return.
 */
package app.adb;

import android.util.Log;

import app.compat.Logger;

import dadb.AdbKeyPair;
import dadb.AdbShellResponse;
import dadb.Dadb;

import java.io.File;
import java.net.ConnectException;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import app.compat.Results;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

/**
 * Holds the target host, port and owning manager; create copies all three into a new instance, so
 * each launch runs with the same target.
 */
public final class ConnectAttempt extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String host;
    public final int port;
    public final AdbManager controller;

    public ConnectAttempt(String host, int port, AdbManager controller, Continuation cont) {
        super(2, cont);
        this.host = host;
        this.port = port;
        this.controller = controller;
    }

    @Override
    public final Continuation create(Object fileName, Continuation cont) {
        return new ConnectAttempt(host, port, controller, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ConnectAttempt) create((CoroutineScope) scope, (Continuation) completion))
            .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        AdbManager controller = this.controller;
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the coroutine was resumed with a failure, it is rethrown here, before any state
        // changes or network work.
        ResultKt.throwOnFailure(result);

        String effectiveHost = this.host;
        if (Intrinsics.areEqual(effectiveHost, "10.0.2.2")) {
            effectiveHost = "127.0.0.1";
        }
        // Emulator addresses on the default port are redirected to port 55555
        boolean isEmulatorHost = Intrinsics.areEqual(this.host, "10.0.2.2")
            || Intrinsics.areEqual(this.host, "127.0.0.1");
        // The "adb_port" setting (AuthStore's preferences) points the fixed 5555 elsewhere; unset, 5555 stays.
        int adbPort = this.port == 5555 ? controller.context.getSharedPreferences("selmelin_remote_auth", 0).getInt("adb_port", 5555) : this.port;
        int targetPort = (isEmulatorHost && adbPort == 5555)
            ? 55555 : adbPort;

        try {
            // CONNECTING is published before any other work, so observers see the attempt begin
            // even when it later fails.
            controller.state = ConnectionState.CONNECTING;
            controller.closeSession();

            // Keys live under .android in the app's private files directory and are reused across
            // attempts.
            File androidDir = new File(controller.context.getFilesDir(), ".android");
            androidDir.mkdirs();
            File privateKeyFile = new File(androidDir, "adbkey");
            File publicKeyFile = new File(androidDir, "adbkey.pub");

            // A new pair is generated only when either file is missing, so the same public key is
            // presented to the device on every attempt after the first.
            if (!privateKeyFile.exists() || !publicKeyFile.exists()) {
                AdbKeyPair.Companion.generate(privateKeyFile, publicKeyFile);
            }

            AdbKeyPair keyPair = AdbKeyPair.Companion.read(privateKeyFile, publicKeyFile);
            Dadb dadb = Dadb.Companion.create(effectiveHost, targetPort, keyPair);
            // Stored before the probe, so the manager already holds this connection while the
            // shell command runs or fails.
            controller.adb = dadb;

            // Verify the connection with a trivial shell command
            AdbShellResponse response = dadb.shell("echo connected");

            // Success needs the literal text connected in the output, matched case-sensitively;
            // when it is absent, the state becomes ERROR and a failure with the exit code and
            // output is returned rather than thrown.
            if (StringsKt.contains(response.getOutput(), "connected", false)) {
                controller.state = ConnectionState.CONNECTED;
                Log.i(controller.tag, "Successfully connected to ADB on " + this.host + ":" + this.port);
                return Results.box(controller.state);
            } else {
                controller.state = ConnectionState.ERROR;
                Exception failure = new Exception("ADB connection test failed (exitCode="
                    + response.getExitCode() + "): " + response.getOutput());
                return Results.box(ResultKt.createFailure(failure));
            }
        } catch (Exception exception) {
            String rawMessage = exception.getMessage();
            if (rawMessage == null) rawMessage = "";

            String errorMessage;
            // The checks run in order, so a message containing refused is reported as refused even
            // if it also mentions auth or closed.
            if (StringsKt.contains(rawMessage, "refused", true)
                || (exception instanceof ConnectException)) {
                errorMessage = "Connection refused on " + effectiveHost + ":" + targetPort
                    + ". Ensure Network Debugging is ON in TV Developer Options.";
            } else if (StringsKt.contains(rawMessage, "auth", true)
                || StringsKt.contains(rawMessage, "closed", true)) {
                errorMessage = "TV authorization pending. Look at TV screen and select 'Always Allow'.";
            } else if (StringsKt.isBlank(rawMessage)) {
                // A blank or null message falls back to naming the endpoint that was dialed and
                // the exception's simple class name.
                errorMessage = Logger.joinParts(
                    new StringBuilder("Cannot establish ADB socket to ")
                        .append(effectiveHost).append(":").append(targetPort)
                        .append(" ("),
                    exception.getClass().getSimpleName(),
                    ")");
            } else {
                errorMessage = rawMessage;
            }

            // The state uses only the auth/closed test on the raw message, so a message that
            // contains both refused and closed gets the refused text but the state UNAUTHORIZED.
            boolean isAuth = StringsKt.contains(rawMessage, "closed", true)
                || StringsKt.contains(rawMessage, "auth", true);
            controller.state = isAuth
                ? ConnectionState.UNAUTHORIZED : ConnectionState.ERROR;
            Log.w(controller.tag, Logger.concat("ADB connect error: ", errorMessage));
            controller.closeSession();
            // The original exception is kept as the cause, so the readable text and the underlying
            // stack trace travel together in the failure.
            return Results.box(ResultKt.createFailure(new Exception(errorMessage, exception)));
        }
    }
}
