/*
 * Continuation for a SuspendingTask: when resumed, it stores the incoming value, sets the sign bit
 * of suspendFlags and calls the owner's execute again, passing itself and two nulls.
 */
package unnamed;

public final class ResumableContinuation extends ContinuationBase {
    public final SuspendingTask owner;
    public int suspendFlags;
    public Object completedValue;
    public Object result;
    public Throwable error;
    public int label;

    public ResumableContinuation(final SuspendingTask owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.completedValue = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, this);
    }


}
