package com.welrinia.other;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrinia.ui.MainActivity;

import org.json.JSONObject;

public class ZulilySubscriber
{
    private static final String TAG_DESTROYED = "DESTROYED";
    private static final int SUBSCRIPTION_TIMEOUT_SECONDS = (int)(3.0f * 60.0f);

    private MainActivity mMainActivity = null;
    private WebView mWebView = null;
    private Runnable mTimeOutCallback = null;
    private int mProgress = 0;

    public static WebView webView = null;

    public ZulilySubscriber(MainActivity mainActivity)
    {
        mMainActivity = mainActivity;
    }

    public void subscribe(final String url, final String email, final String password, final String firstName, final String lastName)
    {
        // Only one signup runs at a time. mWebView returns to null after a timeout or after the
        // final page.
        if (mWebView != null)
        {
            return;
        }

        CookieSyncManager.createInstance(mMainActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        // The flow starts with no cookies left from an earlier session.
        cookieManager.removeAllCookie();

        mWebView = new WebView(mMainActivity);
        webView = mWebView;

        mTimeOutCallback = new Runnable()
        {
            // Captures this instance, so a later subscribe call does not redirect the timeout to a
            // newer WebView.
            WebView view = mWebView;

            @Override
            public void run()
            {
                // The tag marks a finished view, so whichever of the timeout or the last step
                // comes first acts once.
                if (view.getTag() == null)
                {
                    view.stopLoading();
                    view.setTag(TAG_DESTROYED);
                    mWebView = null;
                }
            }
        };

        // 180 seconds: 3.0f * 60.0f, times 1000 for milliseconds.
        mWebView.postDelayed(mTimeOutCallback, SUBSCRIPTION_TIMEOUT_SECONDS * 1000);

        mProgress = 0;

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false keeps redirects inside this WebView so onPageFinished sees them.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // Pages on other hosts never advance the steps.
                if (url.contains("zulily.com"))
                {
                    switch (mProgress)
                    {
                        case 0:
                            zulilyEnterEmail(view, email);
                            mProgress++;
                            break;
                        case 1:
                            // Steps 1 and 2 wait for a URL with "#", which follows the in-page
                            // navigation triggered by the previous click.
                            if (url.contains("#"))
                            {
                                zulilyEnterPassword(view, password);
                                mProgress++;
                            }
                            break;
                        case 2:
                            if (url.contains("#"))
                            {
                                zulilyEnterName(view, firstName, lastName);
                                mProgress++;
                            }
                            break;
                        case 3:
                            // A URL without "#" after the name step means the form left the signup
                            // page, which ends the flow.
                            if (!url.contains("#") && (view.getTag() == null))
                            {
                                view.stopLoading();
                                view.setTag(TAG_DESTROYED);
                                mWebView = null;
                            }
                            break;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // Required for the javascript: URLs that fill and submit the form.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        String mobileAgentString = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";

        mWebView.getSettings().setUserAgentString(mobileAgentString);

        mWebView.loadUrl(url);
    }

    // Values are inserted as quoted JS string literals so they cannot break out of the script
    private void zulilyEnterEmail(WebView webView, String email)
    {
        // Sets the field before clicking, so the click submits the filled value.
        webView.loadUrl("javascript:var x = document.getElementById('email_address').value = " + JSONObject.quote(email) + ";");
        webView.loadUrl("javascript:document.getElementById('input-email-to-password').click();");
    }

    private void zulilyEnterPassword(WebView webView, String password)
    {
        webView.loadUrl("javascript:var x = document.getElementById('password').value = " + JSONObject.quote(password) + ";");
        webView.loadUrl("javascript:document.getElementById('continue-to-name').click();");
    }

    private void zulilyEnterName(WebView webView, String firstName, String lastName)
    {
        webView.loadUrl("javascript:var x = document.getElementById('firstname').value = " + JSONObject.quote(firstName) + ";");
        webView.loadUrl("javascript:var x = document.getElementById('lastname').value = " + JSONObject.quote(lastName) + ";");
        webView.loadUrl("javascript:document.getElementById('start-shopping-novalidate').click();");
    }
}
