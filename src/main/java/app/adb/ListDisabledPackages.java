package app.adb;

import app.compat.Logger;

import dadb.Dadb;

import java.util.ArrayList;

import kotlinx.coroutines.CoroutineScope;

/**
 * Returns the names from "pm list packages -d" over the current session, or a failure when no
 * session exists.
 */
public final class ListDisabledPackages extends r1.i_2 implements y1.p_2 {
    public final AdbManager controller;

    public ListDisabledPackages(AdbManager controller, p1.e_2 cont) {
        super(2, cont);
        this.controller = controller;
    }

    @Override
    public final p1.e_2 create(Object value, p1.e_2 cont) {
        return new ListDisabledPackages(controller, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ListDisabledPackages) create((CoroutineScope) scope, (p1.e_2) completion))
            .invokeSuspend(k1.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        q1.a_2 state = q1.a_2.COROUTINE_SUSPENDED;
        w1.d_2.G0(result);

        Dadb dadb = controller.adb;
        if (dadb == null) {
            return new k1.e_2(Logger.failure("ADB not connected"));
        }
        try {
            // Each line is normalised against the "package:" prefix and trimmed.
            Iterable lines = F1.n_2.e1(dadb.shell("pm list packages -d").getOutput());
            ArrayList<String> trimmedLines = new ArrayList<>(l1.j_2.M0(lines));
            for (String line : (Iterable<String>) lines) {
                trimmedLines.add(F1.n_2.u1(F1.n_2.i1("package:", line)).toString());
            }
            ArrayList<String> packages = new ArrayList<>();
            // Entries for which F1.n_2.c1 is true are dropped, so they never reach the returned
            // list.
            for (String pkg : trimmedLines) {
                if (!F1.n_2.c1(pkg)) {
                    packages.add(pkg);
                }
            }
            return new k1.e_2(packages);
        } catch (Exception exception) {
            return new k1.e_2(w1.d_2.I(exception));
        }
    }
}
