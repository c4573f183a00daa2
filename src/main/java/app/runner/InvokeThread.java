package app.runner;

import app.lambda.NullaryLambda;

/**
 * Runs the action once on this thread when start() is called. Anything it throws ends the thread.
 */
public final class InvokeThread extends Thread {
    public final NullaryLambda action;

    public InvokeThread(NullaryLambda nullaryLambda) {
        this.action = nullaryLambda;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
