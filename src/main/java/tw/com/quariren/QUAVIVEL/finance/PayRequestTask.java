/*
 * Keeps only the FinanceTCBPayAPIFragment that made it, in a final field set once by the
 * constructor, for the listeners that read it.
 */
package tw.com.quariren.QUAVIVEL.finance;

/**
 * The card payment of FinanceTCBPayAPIFragment straight to TCB's /apiTxn, which PayTimeListener
 * and DismissClickListener belong to. The fragment pays through TcbPayCallback instead, so only
 * what those two read is here.
 */
class PayRequestTask {
    final FinanceTCBPayAPIFragment fragment;

    PayRequestTask(FinanceTCBPayAPIFragment fragment) {
        this.fragment = fragment;
    }
}
