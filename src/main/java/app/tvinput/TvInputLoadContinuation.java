package app.tvinput;

import app.coroutine.c_2;

public final class TvInputLoadContinuation extends c_2 {
    public InputRepository L$0;
    public int label;
    public final InputRepository owner;
    public Object result;

    public TvInputLoadContinuation(InputRepository inputRepository, p1.e_2 continuation) {
        super(continuation);
        this.owner = inputRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit tells loadInputs this is a resumed call, not a fresh one, so it
        // continues from the saved label.
        this.label |= Integer.MIN_VALUE;
        return InputRepository.loadInputs(this.owner, this);
    }
}
