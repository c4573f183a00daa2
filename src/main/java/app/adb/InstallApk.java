package app.adb;

import android.util.Log;

import app.compat.Logger;
import app.download.VerificationResult;
import app.utils.MediaHubUtils;

import com.selmelin.remote.installer.ApkIntegrityVerifier;

import dadb.Dadb;

import java.io.File;

import kotlinx.coroutines.CoroutineScope;

/**
 * Verifies an APK's SHA-256, installs it over ADB and then tries to launch an app. A failed launch
 * never turns a finished install into a failure.
 */
public final class InstallApk extends r1.i_2 implements y1.p_2 {
    public final AdbManager controller;
    public final File apkFile;
    public final String expectedSha256;
    public final String launchPackage;

    public InstallApk(AdbManager controller, File apk, String sha256, String pkg, p1.e_2 cont) {
        super(2, cont);
        this.controller = controller;
        this.apkFile = apk;
        this.expectedSha256 = sha256;
        this.launchPackage = pkg;
    }

    @Override
    public final p1.e_2 create(Object fileName, p1.e_2 cont) {
        return new InstallApk(controller, apkFile, expectedSha256, launchPackage, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((InstallApk) create((CoroutineScope) scope, (p1.e_2) completion))
            .invokeSuspend(k1.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        q1.a_2 state = q1.a_2.COROUTINE_SUSPENDED;
        w1.d_2.G0(result);

        AdbManager controller = this.controller;
        Dadb dadb = controller.adb;
        if (dadb == null) {
            return new k1.e_2(Logger.failure("ADB not connected to TV"));
        }

        // Verification runs before anything reaches the device, so a mismatch returns failure
        // without touching the TV.
        VerificationResult verification =
            ApkIntegrityVerifier.INSTANCE.verify(apkFile, expectedSha256);
        if (!verification.isValid) {
            String errorMessage = "APK verification failed: "
                + verification.errorMessage;
            Log.e(controller.tag, errorMessage);
            return new k1.e_2(Logger.failure(errorMessage));
        }

        try {
            Log.i(controller.tag, "Beginning ADB APK installation of '"
                + apkFile.getName() + "' (" + apkFile.length()
                + " bytes, SHA-256: " + verification.sha256 + ")...");

            // Standard pm install flags: -r replaces an existing install, -t allows test APKs, -d
            // allows a version downgrade.
            String[] optionsList = new String[]{"-r", "-t", "-d"};
            dadb.install(apkFile, optionsList);

            Log.i(controller.tag, "Successfully installed " + apkFile.getName()
                + " on TV via ADB");

            // Launch errors are only logged here; the result stays TRUE once install has returned.
            try {
                String pkg = this.launchPackage;
                // A null or c1-true name falls back to the fixed default package. A non-null name
                // that fails isValidToken skips launching instead of falling back.
                if (pkg != null && !F1.n_2.c1(pkg)) {
                    if (MediaHubUtils.isValidToken(pkg)) {
                        // Monkey with a count of 1 sends a single launcher event to the package.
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
            return new k1.e_2(Boolean.TRUE);
        } catch (Exception exception) {
            Log.e(controller.tag, "ADB installation failed: " + exception.getMessage(), exception);
            String rawMessage = exception.getMessage();
            if (rawMessage == null) rawMessage = "";

            String errorDetails;
            // Known pm failure codes get specific advice. Other errors keep the raw message, or
            // "Unknown error" when there is none.
            if (F1.n_2.S0(rawMessage, "INSTALL_FAILED_NO_MATCHING_ABIS", true)) {
                errorDetails = "Incompatible TV CPU architecture (INSTALL_FAILED_NO_MATCHING_ABIS). "
                    + "This APK is built for ARM TVs (armeabi-v7a / arm64) and does not support this x86 emulator.";
            } else if (F1.n_2.S0(rawMessage, "INSTALL_FAILED_VERSION_DOWNGRADE", true)) {
                errorDetails = "Version downgrade not allowed (INSTALL_FAILED_VERSION_DOWNGRADE). "
                    + "Please uninstall the existing app from TV first.";
            } else if (F1.n_2.S0(rawMessage, "INSTALL_FAILED_INSUFFICIENT_STORAGE", true)) {
                errorDetails = "Insufficient storage on TV (INSTALL_FAILED_INSUFFICIENT_STORAGE).";
            } else {
                String message = exception.getMessage();
                errorDetails = "Installation failed: " + (message == null ? "Unknown error" : message);
            }
            // The original exception is kept as the cause.
            return new k1.e_2(w1.d_2.I(new Exception(errorDetails, exception)));
        }
    }
}
