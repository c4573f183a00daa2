package app.dbupdate;

/**
 * Outcome of one check of the TV profile database: {@link UpdatedState}, {@link UpToDateState} or
 * {@link ErrorState}.
 */
public abstract class UpdateState {
}
