/*
 * A thread whose run method invokes the given function once and discards its return value.
 */
package app.runner;
import kotlin.jvm.functions.Function0;


public final class InvokeThread extends Thread {
    public final Function0 action;

    public InvokeThread(Function0 nullaryLambda) {
        this.action = nullaryLambda;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
