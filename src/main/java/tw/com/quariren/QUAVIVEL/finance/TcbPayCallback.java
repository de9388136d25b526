/*
 * Runs one TCB card payment step. It asks the time server at NTP_Host for the date, and then
 * TcbPayTimeListener continues with TcbPayAPI_URL and the fragment held here.
 */
package tw.com.quariren.QUAVIVEL.finance;

import java.util.Date;

import tw.com.quariren.QUAVIVEL.rx.service.SNTPClient;

/**
 * The card payment of FinanceTCBPayAPIFragment (its handler's message 2): asks the time server,
 * then TcbPayTimeListener sends the card to the hospital's payment API.
 */
class TcbPayCallback implements Runnable {
    final FinanceTCBPayAPIFragment fragment;

    TcbPayCallback(FinanceTCBPayAPIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // new Date() records the phone's own clock when the step starts. It goes to the listener
        // together with this callback and the API address.
        SNTPClient.getDate(LocalHostUtil.NTP_Host, new TcbPayTimeListener(this, new Date(), LocalHostUtil.TcbPayAPI_URL));
    }
}
