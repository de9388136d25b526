/*
 * Single-method contract that runs an operation on an input and context.
 */
package unnamed;

public interface OperationRunner {

    Object execute(RunnerInput arg0, RunnerContext arg1);
}
