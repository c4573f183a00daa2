/*
 * Saves the state of InputRepository.loadInputs across suspension. invokeSuspend stores the
 * resumed value, sets the sign bit of label, and re-enters loadInputs with this same object.
 */
package app.tvinput;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;


public final class TvInputLoadContinuation extends ContinuationImpl {
    public InputRepository L$0;
    public int label;
    public final InputRepository owner;
    public Object result;

    public TvInputLoadContinuation(InputRepository inputRepository, Continuation continuation) {
        super(continuation);
        this.owner = inputRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return InputRepository.loadInputs(this.owner, this);
    }
}
