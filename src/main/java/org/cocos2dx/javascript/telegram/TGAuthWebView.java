/*
 * A full-screen dialog that hosts Telegram's web login page and turns its redirect into a login
 * result for the script side. TGModule creates it, shows it, and sets appScheme, bot_token and
 * bot_id before calling loadUrl. That order matters because the WebViewClient compares redirects
 * with appScheme and verifyAuthData keys its check with bot_token. When a URL starting with
 * appScheme arrives, the tgAuthResult JSON is checked by HMAC and by age, sent as tgLoginCb, and
 * the dialog closes. dismiss destroys the WebView, so the dialog can't load a page after that.
 */
package org.cocos2dx.javascript.telegram;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.javascript.JsTool;
import org.cocos2dx.star99.R;
import org.json.JSONObject;

public class TGAuthWebView extends Dialog {
    public static final String TAG = TGAuthWebView.class.getSimpleName();

    /**
     * Defaults only. TGModule overwrites all three before the page is loaded.
     */
    public String bot_id = "samplegames";
    public String bot_token = "abcdefg";
    public String appScheme = "samplegames";

    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton btnClose;
    private TextView tvTitle;

    TGAuthWebView(Context context) {
        // The layout must supply webview, progress_bar, btn_close and tv_title, which are looked
        // up below.
        super(context, R.style.TransparentDialog);

        setContentView(R.layout.tg_webview_auth);

        // 设置Dialog的宽度和高度
        Window window = getWindow();
        if (window != null) {
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,  // 宽度
                    ViewGroup.LayoutParams.MATCH_PARENT   // 高度
            );

            window.setGravity(Gravity.CENTER);  // 居中显示
        }

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        btnClose = findViewById(R.id.btn_close);
        tvTitle = findViewById(R.id.tv_title);

        // 启用 JavaScript（TG Auth 需要）
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);  // 启用 DOM 存储

        // 其他推荐的设置
        webSettings.setLoadWithOverviewMode(true);   // 适应屏幕
        webSettings.setUseWideViewPort(true);       // 支持视口

        // 监听 TG Auth 的回调（以 appScheme 开头的 URL）
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the bar once loading ends, even if onProgressChanged never reported 99 or
                // more.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();

                // A plain prefix test on the full URL. Every other URL is left to the default
                // handling.
                if (uri.toString().startsWith(appScheme)) {
                    // 获取返回的参数
                    String result = uri.getQueryParameter("tgAuthResult");

                    Log.d(TAG, String.valueOf(result));

                    // A scheme URL without tgAuthResult sends nothing but still closes the dialog
                    // below.
                    if (result != null) {
                        // 解析 JSON 回调参数
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // On failed verification, the dialog closes, a toast is shown and no
                            // result is sent.
                            if (!verifyAuthData(jsonObject)) {
                                dismiss();
                                toast("verify auth data fail!");
                                return false;
                            }

                            JSONObject retJson = new JSONObject();
                            retJson.put("result", 1);
                            // id is required and throws into the catch if absent. username and
                            // photo_url fall back to empty strings, and gender is always set to
                            // male.
                            retJson.put("uid", jsonObject.getString("id"));
                            retJson.put("name", jsonObject.optString("username"));
                            retJson.put("headUrl", jsonObject.optString("photo_url"));
                            retJson.put("gender", "male");
                            JsTool.sendToPlatformApiCbFunc("tgLoginCb", retJson);
                        }catch (Exception e){
                            // Parse or send failures are only logged, and the dialog still closes
                            // below.
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    // 关闭 Dialog（授权完成后）
                    dismiss();

                    // Returning true keeps the WebView from trying to load the app-scheme URL
                    // itself.
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden from 99 on, not only at 100.
                if (newProgress >= 99) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // An empty title keeps the previous text.
                if(!TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void toast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Each byte becomes two lowercase hex digits, so -1 gives ff and 10 gives 0a. This matches the
     * lowercased hash compared in verifyAuthData.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            hexString.append(String.format("%02x", b));
        }
        return hexString.toString();
    }

    /**
     * Truncates toward zero. For example, 10 dp at density 2.75 gives 27 px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Accepts the data only if auth_date is within 300 seconds of the device clock and the hash
     * matches an HMAC recomputed here. A missing required field or any parse error yields false.
     */
    private boolean verifyAuthData(JSONObject jsonObject) {
        try {
            String hash = jsonObject.getString("hash");
            String authDate = jsonObject.getString("auth_date");
            String firstName = jsonObject.getString("first_name");
            String lastName = jsonObject.optString("last_name", null);
            String id = jsonObject.getString("id");
            String photoUrl = jsonObject.optString("photo_url", null);
            String username = jsonObject.optString("username", null);

            // The window is checked in both directions. An auth_date of 1000 passes at now 1300
            // and fails at now 1301, and a date 301 seconds in the future fails too.
            long authTime = Long.parseLong(authDate);
            long now = System.currentTimeMillis() / 1000;
            if (Math.abs(now - authTime) > 300) {
                return false;
            }

            // Keys appear in alphabetical order, one per line. Optional keys are left out entirely
            // when absent, so the string matches the data the received hash covers.
            String checkString = String.format("auth_date=%s\nfirst_name=%s\nid=%s", authDate, firstName, id)
                    + (lastName == null ? "" : "\nlast_name=" + lastName)
                    + (photoUrl == null ? "" : "\nphoto_url=" + photoUrl)
                    + (username == null ? "" : "\nusername=" + username);
            Mac mac = Mac.getInstance("HmacSHA256");
            // The HMAC key is the SHA-256 digest of bot_token, not the token text itself.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(bot_token.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA256");
            mac.init(secretKey);

            byte[] hmac = mac.doFinal(checkString.getBytes(StandardCharsets.UTF_8));
            String computedHash = bytesToHex(hmac);
            // The received hash is lowercased first, so uppercase hex also matches the lowercase
            // output of bytesToHex.
            return MessageDigest.isEqual(computedHash.getBytes(StandardCharsets.UTF_8),
                    hash.toLowerCase().getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public void dismiss() {
        // The WebView is stopped and destroyed only once. The null check sends any later call
        // straight to super.dismiss.
        if (webView != null) {
            // 1. 停止页面加载
            webView.stopLoading();

            // 2. 清理内部引用
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.dismiss();
    }

    /**
     * Must be called before dismiss, which sets webView to null.
     */
    public void loadUrl(String url){
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
