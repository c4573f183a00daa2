/*
 * Installs a local APK on the connected device over ADB and then tries to launch an app, inside a
 * coroutine. It checks for a session, verifies the file against the expected SHA-256 with
 * ApkIntegrityVerifier, installs with dadb.install and then sends a launcher intent with monkey.
 * Launch errors are only logged and never change the result; install errors are mapped to readable
 * messages and returned as failures.
 */
package app.adb;

import android.util.Log;

import app.compat.Logger;
import app.download.VerificationResult;
import app.utils.MediaHubUtils;

import com.selmelin.remote.installer.ApkIntegrityVerifier;

import dadb.Dadb;

import java.io.File;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import app.compat.Results;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

/**
 * Holds the manager, the APK file, the expected hash and an optional package to launch; create
 * copies all four into each new run.
 */
public final class InstallApk extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AdbManager controller;
    public final File apkFile;
    public final String expectedSha256;
    public final String launchPackage;

    public InstallApk(AdbManager controller, File apk, String sha256, String pkg, Continuation cont) {
        super(2, cont);
        this.controller = controller;
        this.apkFile = apk;
        this.expectedSha256 = sha256;
        this.launchPackage = pkg;
    }

    @Override
    public final Continuation create(Object fileName, Continuation cont) {
        return new InstallApk(controller, apkFile, expectedSha256, launchPackage, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((InstallApk) create((CoroutineScope) scope, (Continuation) completion))
            .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        AdbManager controller = this.controller;
        Dadb dadb = controller.adb;
        if (dadb == null) {
            return Results.box(Logger.failure("ADB not connected to TV"));
        }

        // Verification runs before anything is sent, so a file whose hash does not match is never
        // transferred; the verifier's own error message is included in the failure.
        VerificationResult verification =
            ApkIntegrityVerifier.INSTANCE.verify(apkFile, expectedSha256);
        if (!verification.isValid) {
            String errorMessage = "APK verification failed: "
                + verification.errorMessage;
            Log.e(controller.tag, errorMessage);
            return Results.box(Logger.failure(errorMessage));
        }

        try {
            Log.i(controller.tag, "Beginning ADB APK installation of '"
                + apkFile.getName() + "' (" + apkFile.length()
                + " bytes, SHA-256: " + verification.sha256 + ")...");

            // These are the standard install flags: -r replaces an existing install, -t allows
            // test packages and -d allows a version downgrade.
            String[] optionsList = new String[]{"-r", "-t", "-d"};
            dadb.install(apkFile, optionsList);

            Log.i(controller.tag, "Successfully installed " + apkFile.getName()
                + " on TV via ADB");

            // The launch step has its own try block, so an error here is only logged and the
            // method still returns true because the install has already succeeded.
            try {
                String pkg = this.launchPackage;
                // A null or blank launchPackage falls back to a fixed package; a non-blank name
                // that fails isValidToken skips the launch altogether instead of falling back.
                if (pkg != null && !StringsKt.isBlank(pkg)) {
                    if (MediaHubUtils.isValidToken(pkg)) {
                        // monkey with the LAUNCHER category and an event count of 1 starts the
                        // package's launcher activity.
                        dadb.shell("monkey -p " + pkg
                            + " -c android.intent.category.LAUNCHER 1");
                        Log.i(controller.tag,
                            "Dispatched launcher intent for package: " + pkg);
                    } else {
                        Log.w(controller.tag, "Skipping auto-launch due to invalid "
                            + "package name format: " + pkg);
                    }
                } else {
                    dadb.shell("monkey -p com.selmelin.tv -c android.intent.category.LAUNCHER 1");
                    Log.i(controller.tag,
                        "Dispatched default launcher intent for Lumora TV app");
                }
            } catch (Exception execException) {
                Log.w(controller.tag, "Could not auto-launch TV app after install: "
                    + execException.getMessage());
            }
            return Results.box(Boolean.TRUE);
        } catch (Exception exception) {
            Log.e(controller.tag, "ADB installation failed: " + exception.getMessage(), exception);
            String rawMessage = exception.getMessage();
            if (rawMessage == null) rawMessage = "";

            String errorDetails;
            // Known install error codes are searched case-insensitively in this order, and the
            // first match picks the explanation; anything else keeps the raw message, or Unknown
            // error when it is null.
            if (StringsKt.contains(rawMessage, "INSTALL_FAILED_NO_MATCHING_ABIS", true)) {
                errorDetails = "Incompatible TV CPU architecture (INSTALL_FAILED_NO_MATCHING_ABIS). "
                    + "This APK is built for ARM TVs (armeabi-v7a / arm64) and does not support this x86 emulator.";
            } else if (StringsKt.contains(rawMessage, "INSTALL_FAILED_VERSION_DOWNGRADE", true)) {
                errorDetails = "Version downgrade not allowed (INSTALL_FAILED_VERSION_DOWNGRADE). "
                    + "Please uninstall the existing app from TV first.";
            } else if (StringsKt.contains(rawMessage, "INSTALL_FAILED_INSUFFICIENT_STORAGE", true)) {
                errorDetails = "Insufficient storage on TV (INSTALL_FAILED_INSUFFICIENT_STORAGE).";
            } else {
                String message = exception.getMessage();
                errorDetails = "Installation failed: " + (message == null ? "Unknown error" : message);
            }
            // The original exception is kept as the cause behind the readable explanation.
            return Results.box(ResultKt.createFailure(new Exception(errorDetails, exception)));
        }
    }
}
