/*
 * Bridges WebView callbacks to the owning AdvancedWebView. Most callbacks are forwarded to
 * webView.p when that field is non-null, and otherwise fall back to the WebViewClient default.
 * shouldOverrideUrlLoading adds its own routing. It first checks the host against the list in
 * webView.c and sends refused URLs to webView.b. It then lets webView.p claim the URL, then hands
 * tel, sms, mailto and one messaging scheme to external apps, and finally loads anything else in
 * place. onReceivedError stores a timestamp in webView.f, which keeps the page start and finish
 * notifications to webView.b silent for 500 ms.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.delight.android.webview.AdvancedWebView;

import java.util.LinkedList;

public final class AdvancedWebViewClient extends WebViewClient {

    /**
     * The view whose fields steer every callback; it is read afresh on each call, so changes made
     * to it after construction still take effect.
     */
    public final AdvancedWebView webView;

    public AdvancedWebViewClient(final AdvancedWebView view) {
        super();
        webView = view;
    }

    @Override
    public final boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
        // Same pattern as the other pass-through callbacks: when webView.p is set it alone decides
        // the result, and the WebViewClient default is not consulted.
        if (webView.p != null) {
            return webView.p.shouldOverrideKeyEvent(view, event);
        }
        else {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    @Override
    public final void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
        if (webView.p != null) {
            webView.p.onFormResubmission(view, dontResend, resend);
        }
        else {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public final void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
        if (webView.p != null) {
            webView.p.doUpdateVisitedHistory(view, url, isReload);
        }
        else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public final void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
        if (webView.p != null) {
            webView.p.onScaleChanged(view, oldScale, newScale);
        }
        else {
            super.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public final void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
        if (webView.p != null) {
            webView.p.onReceivedClientCertRequest(view, request);
        }
        else {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        if (webView.p != null) {
            webView.p.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    /**
     * String-URL overload, forwarded the same way as the request-object overload below; the
     * platform may call either one depending on API level.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        if (webView.p != null) {
            return webView.p.shouldInterceptRequest(view, url);
        }
        else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        if (webView.p != null) {
            return webView.p.shouldInterceptRequest(view, request);
        }
        else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Always returns true, so the WebView never loads the URL on its own; every allowed URL is
     * loaded explicitly at the end of this method.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // if there are whitelisted hosts
        if (!webView.c.isEmpty()) {
            // extract the host
            final Uri parsedUrl = Uri.parse(url);
            // Opaque URIs such as tel: or mailto: have no host, so while the list is non-empty
            // they go to the listener and never reach the scheme handling below.
            final String host = parsedUrl.getHost();
            boolean permitted = false;
            // only hosts and user info made of URI-safe characters are compared against the list
            if (host != null && host.matches("^[a-zA-Z0-9._!~*')(;:&=+$,%\\[\\]-]*$")) {
                final String userInfo = parsedUrl.getUserInfo();
                // A URL whose user info has characters outside the set is refused too, while a URL
                // with no user info at all passes this check.
                if (userInfo == null || userInfo.matches("^[a-zA-Z0-9._!~*')(;:&=+$,%-]*$")) {
                    // A list entry X matches the host X itself and any host ending in ".X", but
                    // not a host that merely ends in "X" without the dot before it.
                    for (final String whitelisted : (LinkedList<String>) webView.c) {
                        // if the host matches the whitelisted host or is a sub-domain
                        if (host.equals(whitelisted) || host.endsWith("." + whitelisted)) {
                            permitted = true;
                            break;
                        }
                    }
                }
            }
            // Refused URLs end here: the listener, if any, gets the raw URL and the WebView stays
            // on its current page.
            if (!permitted) {
                // pass the URL to the listener
                if (webView.b != null) {
                    webView.b.onExternalPageRequest(url);
                }
                // do nothing else
                return true;
            }
        }
        // webView.p sees only URLs that passed the host check; a false answer from it falls
        // through to the scheme handling rather than ending the method.
        if (webView.p != null) {
            // if the custom client handled it then we're good to go
            if (webView.p.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
        }
        // parse the URL
        Intent intent = null;
        final Uri uri = Uri.parse(url);
        // Relative or scheme-less strings give a null scheme and skip straight to loading in
        // place.
        final String scheme = uri.getScheme();
        if (scheme != null) {
            // if tel: scheme
            if (scheme.equals("tel")) {
                // open the dialer
                intent = new Intent(Intent.ACTION_DIAL, uri);
            }
            // if sms: scheme
            else if (scheme.equals("sms")) {
                // open the messaging app
                intent = new Intent(Intent.ACTION_SENDTO, uri);
            }
            // if mailto: scheme
            else if (scheme.equals("mailto")) {
                // open the mail app
                intent = new Intent(Intent.ACTION_SENDTO, uri);
            }
            // if whatsapp: scheme
            else if (scheme.equals("whatsapp")) {
                // open WhatsApp
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                // Restricting the intent to one package makes startActivity throw
                // ActivityNotFoundException when that package is missing, which the catch below
                // absorbs.
                intent.setPackage("com.whatsapp");
            }
        }
        // if the scheme is handed to an external app
        if (intent != null) {
            // add flag to create a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // start the Activity
            try {
                // Uses the object from webView.a, cast to Activity, when get() yields a non-null
                // value; otherwise the view's own context starts the intent.
                if (webView.a != null && webView.a.get() != null) {
                    ((Activity) webView.a.get()).startActivity(intent);
                }
                else {
                    // Starting an activity from a context that is not an Activity requires the
                    // NEW_TASK flag added above.
                    webView.getContext().startActivity(intent);
                }
            }
            catch (ActivityNotFoundException e) {}
            // The URL counts as handled even when no app could open it, so the WebView neither
            // loads it nor reports anything.
            return true;
        }
        // by default load the URL in this WebView
        view.loadUrl(url);
        // Loading explicitly and returning true keeps the return value uniform across every branch
        // while still showing the page in this view.
        return true;
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // An error at t=10000 ms hides a start at t=10300 ms, because 10500 is not below 10300,
        // but a start at t=10600 ms is reported.
        if ((webView.f + 500) < System.currentTimeMillis()) {
            if (webView.b != null) {
                webView.b.onPageStarted(url, favicon);
            }
        }
        // webView.p is told regardless of the error window, and there is no fallback to the
        // default handler here.
        if (webView.p != null) {
            webView.p.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        // Uses the same 500 ms window as onPageStarted, so a finish arriving soon after an error
        // is not reported to webView.b.
        if ((webView.f + 500) < System.currentTimeMillis()) {
            if (webView.b != null) {
                webView.b.onPageFinished(url);
            }
        }
        if (webView.p != null) {
            webView.p.onPageFinished(view, url);
        }
    }

    @Override
    public final void onLoadResource(final WebView view, final String url) {
        if (webView.p != null) {
            webView.p.onLoadResource(view, url);
        }
        else {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public final void onUnhandledKeyEvent(final WebView view, final KeyEvent event) {
        if (webView.p != null) {
            webView.p.onUnhandledKeyEvent(view, event);
        }
        else {
            super.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // Stamped before anyone is notified, so start and finish callbacks that follow within 500
        // ms are kept from webView.b.
        webView.f = System.currentTimeMillis();
        if (webView.b != null) {
            webView.b.onPageError(errorCode, description, failingUrl);
        }
        if (webView.p != null) {
            webView.p.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        // Without webView.p the default WebViewClient handling applies, which cancels the load on
        // an SSL error.
        if (webView.p != null) {
            webView.p.onReceivedSslError(view, handler, error);
        }
        else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public final void onReceivedLoginRequest(final WebView view, final String realm, final String account, final String args) {
        if (webView.p != null) {
            webView.p.onReceivedLoginRequest(view, realm, account, args);
        }
        else {
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }

}
