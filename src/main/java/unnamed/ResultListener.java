/*
 * Declares a callback that receives a result together with a delivered count.
 */
package unnamed;

public interface ResultListener {

    void deliver(ResultData result, int deliveredCount);

}
