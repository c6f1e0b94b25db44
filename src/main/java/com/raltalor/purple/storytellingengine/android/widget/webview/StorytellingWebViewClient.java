/*
 * Serves the requests of a StorytellingWebView and decides how its page navigations are handled.
 * Content URLs are read from the engine's ContentProvider. A request for the interface script is
 * answered with scripts built from the config's resource ids. HTTP(S) GET pages and local HTML
 * files are fetched here and returned with the interface script injected, and any other request
 * goes to the configured interceptors or back to the WebView by returning null. Every response
 * built here gets no-store and wildcard CORS headers. interfaceInjected is cleared when a page
 * starts and set when the page asks for the interface script, so onPageFinished runs the resource
 * scripts itself only when that request never came.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import content.ContentProvider;

import util.UrlUtils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.io.Files;
import com.raltalor.purple.storytellingengine.android.StyleIds;
import com.raltalor.purple.storytellingengine.android.widget.action.PlainTextAction;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebViewClient for the {@link StorytellingWebView}. The webView client intercepts requests and either passes over
 * the requests to be handled by the system or fetches the content from a {@link ContentProvider}.
 */
class StorytellingWebViewClient extends WebViewClient {

    /**
     * The logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(StorytellingWebViewClient.class);

    /**
     * The HTTP client used to intercept HTTP requests.
     */
    private final OkHttpClient httpClient;

    /**
     * The widget view for which the host is intercepting requests.
     */
    private final StorytellingWebView webView;

    /**
     * The content source of the engine's host.
     */
    private final ContentProvider contentSource;

    /**
     * Provides the scripts that are injected into the pages.
     */
    private final JavascriptManager scriptProvider;

    /**
     * An indicator if the interface is already injected.
     */
    private boolean interfaceInjected;

    /**
     * Only a failure of the main frame replaces the page with a blank one; failed subresources
     * leave the current page on screen.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        if (request.isForMainFrame()) {
            showBlankPage(view);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The legacy callback only forwards to the superclass and never blanks the page.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Constructor, takes the widget and scriptProvider
     */
    StorytellingWebViewClient(StorytellingWebView webView, JavascriptManager scriptProvider) {
        // Redirects are not followed automatically, so interceptRequest sees 3xx responses itself
        // and can decide which one to follow.
        this.httpClient = new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build();
        this.webView = webView;
        // The provider is read once here, so the controller's engine and config must be ready
        // before this client is created.
        this.contentSource = webView.getController().getEngine().getConfig().getContentProvider();
        this.scriptProvider = scriptProvider;
    }

    /**
     * Adds the cache and CORS headers to the given response.
     */
    private void applyHeaders(WebResourceResponse response) {
        // get response headers
        Map<String, String> headers = response.getResponseHeaders();
        // A response without headers gets an empty map, because the HashMap copy in
        // withCorsHeaders cannot take null.
        if (headers == null) {
            headers = Collections.emptyMap();
        }
        // add with headers
        headers = withCorsHeaders(headers);
        // set new headers
        response.setResponseHeaders(headers);
    }

    /**
     * Returns a copy of the given headers with the cache and CORS headers added.
     */
    private Map<String, String> withCorsHeaders(Map<String, String> headers) {
        // The headers are copied so the source map, which may be immutable such as the empty map
        // above, is not changed; any upstream Cache-Control or Access-Control-Allow-Origin value
        // is overwritten.
        Map<String, String> corsHeaders = new HashMap<>(headers);
        corsHeaders.put("Cache-Control", "no-store");
        corsHeaders.put("Access-Control-Allow-Origin", "*");
        return corsHeaders;
    }

    private String getMimeType(String path) {
        // The argument is a file extension, not a full path. An unknown extension, or the empty
        // one of a file without a dot, gets null from MimeTypeMap and falls back to octet-stream.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path);
        if (type != null) {
            return type;
        }
        // fallback
        return "application/octet-stream";
    }

    /**
     * Displays an (almost) empty page in the given webView.
     */
    private void showBlankPage(WebView view) {
        // Clearing the flag marks the view as holding no page; onPageFinished keeps it false when
        // the blank page finishes.
        view.loadUrl("about:blank");
        this.webView.loaded = false;
    }

    /**
     * Intercepts a {@link WebResourceRequest}.
     */
    private WebResourceResponse interceptRequest(WebResourceRequest request) {
        Uri uri = request.getUrl();
        String url = uri.toString();
        // Content URLs are checked first, so they never reach the network or the interceptors.
        if (UrlUtils.isContentUrl(uri)) {
            // serve the resource from the content source
            WebResourceResponse response;
            try {
                final String name = uri.getLastPathSegment();
                // Leading slashes are stripped so the path is relative to the provider; for
                // example, "/story/page.html" becomes "story/page.html", and its extension "html"
                // gives the MIME type.
                String path = StringsKt.trimStart(uri.getPath(), '/');

                final String mimeType = getMimeType(FilesKt.getExtension(new File(path)));
                final InputStream content;
                if (name.endsWith("html") || name.endsWith("htm")) {
                    // html pages get the script injected
                    try (InputStream rawData = contentSource.open(path)) {
                        // The whole HTML page is read into memory as UTF-8 so the script can be
                        // injected, and the provider stream is closed by the try block. Non-HTML
                        // assets instead keep their open stream, which is handed to the WebView.
                        final String htmlSource = TextStreamsKt.readText(new BufferedReader(new InputStreamReader(rawData, StandardCharsets.UTF_8)));
                        final String htmlEdit = injectScript(htmlSource);
                        content = new ByteArrayInputStream(htmlEdit.getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    // normal asset
                    content = contentSource.open(path);
                }
                response = new WebResourceResponse(mimeType, null, content);
            } catch (FileNotFoundException e) {
                // missing resources are answered with 404
                final InputStream data = new ByteArrayInputStream("".getBytes(StandardCharsets.UTF_8));
                // A FileNotFoundException from the provider becomes a 404 with an empty text/plain
                // body. Any other exception returns null, so the WebView tries to load the URL
                // itself.
                response = new WebResourceResponse("text/plain", null, 404, "Not found", null, data);
            } catch (Exception e) {
                LOG.warn("interceptRequest for uri {} failed: {}", uri, e.getMessage(), e);
                return null;
            }
            // The cache and CORS headers are applied to both the found resource and the 404
            // answer.
            applyHeaders(response);
            return response;
        } else if (url.contains("scripts/purpleInterface.js") || url.contains("scripts/purpleInterface.min.js")) {
            // answer the interface script request with the scripts of the host
            interfaceInjected = true;

            // Setting interfaceInjected above tells onPageFinished not to run the resource scripts
            // a second time. The body is each resource id's script in config order, each followed
            // by a newline, with the interface script last; for example, ids [3, 7] give script3,
            // newline, script7, newline, interface.
            List<Integer> styleIds = webView.getController().getEngine().getConfig().getResourceIds();
            StringBuilder builder = new StringBuilder();
            for (int tempStyleId : styleIds) {
                builder.append(scriptProvider.getScript(tempStyleId));
                builder.append('\n');
            }
            builder.append(scriptProvider.getScript(StyleIds.PURPLE_INTERFACE));
            final InputStream data = new ByteArrayInputStream(builder.toString().getBytes(StandardCharsets.UTF_8));
            final WebResourceResponse response = new WebResourceResponse("text/javascript", "UTF-8", data);
            applyHeaders(response);
            return response;
        }

        // Any exception from here on is logged and the method returns null without asking the
        // interceptors.
        try {
            final String scheme = uri.getScheme();
            final String name = uri.getLastPathSegment();
            // Only GET over http or https is fetched through the OkHttp client, carrying the
            // WebView's request headers; other methods and schemes skip to the file branch or the
            // interceptors.
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && "GET".equalsIgnoreCase(request.getMethod())) {
                final Request nRequest = new Request.Builder().get().url(url)
                        .headers(Headers.of(request.getRequestHeaders())).build();
                // The call runs synchronously on the WebView's request thread, and the finally
                // block closes the response on every path.
                final Response nResponse = httpClient.newCall(nRequest).execute();
                try {
                    // Only successful or redirect responses with a text/html body are rewritten.
                    // Other HTTP responses fall through to the interceptors, and then to null, so
                    // the WebView loads them itself.
                    if ((nResponse.isSuccessful() || nResponse.isRedirect()) && nResponse.body() != null) {
                        MediaType contentType = nResponse.body().contentType();
                        if (contentType != null && "text".equalsIgnoreCase(contentType.type())
                                && "html".equalsIgnoreCase(contentType.subtype())) {
                            if (nResponse.isRedirect()) {
                                // only redirects from http to https are followed
                                String location = nResponse.header("Location");
                                // Only an http page redirected to https is followed: the secure
                                // URL is posted to the view's thread to load, and this request
                                // gets an empty HTML page. Other redirects fall through. A
                                // malformed Location makes HttpUrl.get throw, which ends in the
                                // outer catch.
                                if (!TextUtils.isEmpty(location)) {
                                    HttpUrl locHttpUrl = HttpUrl.get(location);
                                    if ("http".equalsIgnoreCase(uri.getScheme()) &&
                                            "https".equalsIgnoreCase(locHttpUrl.scheme())) {
                                        // load secure url
                                        webView.post(() -> webView.loadPage(location));
                                        final InputStream data = new ByteArrayInputStream("".getBytes(StandardCharsets.UTF_8));
                                        final WebResourceResponse response = new WebResourceResponse("text/html", "UTF-8", data);
                                        applyHeaders(response);
                                        return response;
                                    }
                                }
                            } else {
                                // The MIME type is rebuilt from type and subtype only, dropping
                                // parameters such as the charset, which is passed separately
                                // below.
                                final String mimeType = String.format(Locale.ENGLISH, "%s/%s",
                                        contentType.type(),
                                        contentType.subtype());

                                // convert response content to string
                                final Charset charset = com.google.common.base.Preconditions.checkNotNull(contentType.charset(StandardCharsets.UTF_8));

                                // The charset comes from the content type, with UTF-8 when none is
                                // declared. The body is decoded, injected and re-encoded with that
                                // same charset, so the declared encoding matches the bytes.
                                final InputStream data = new ByteArrayInputStream(injectScript(nResponse.body().string()).getBytes(charset));
                                // convert headers to map of string,string
                                Headers headers = nResponse.headers();
                                // Headers are flattened to one value per name; OkHttp's get
                                // returns the last value, so repeated headers keep only one.
                                Map<String, String> map = new HashMap<>(headers.size());
                                for (String name_ : headers.names()) {
                                    map.put(name_, headers.get(name_));
                                }

                                // the reason phrase corresponding to the status code
                                String phrase = nResponse.message();
                                // An empty reason phrase, as on HTTP/2 responses, is replaced
                                // because WebResourceResponse rejects an empty phrase.
                                if (TextUtils.isEmpty(phrase)) {
                                    phrase = "OK";
                                }
                                final WebResourceResponse response = new WebResourceResponse(mimeType, charset.name(), nResponse.code(), phrase, map, data);
                                applyHeaders(response);
                                return response;
                            }
                        }
                    }
                } finally {
                    nResponse.close();
                }
            } else if ("file".equals(scheme) && (name.endsWith("html") || name.endsWith("htm"))) {
                // read html content
                final File file = new File(uri.getPath());
                // A local HTML file is read whole as UTF-8 and injected; a missing file throws and
                // ends in the outer catch.
                final String htmlSource = Files.asCharSource(file, StandardCharsets.UTF_8).read();

                final InputStream data = new ByteArrayInputStream(injectScript(htmlSource).getBytes(StandardCharsets.UTF_8));

                final WebResourceResponse response = new WebResourceResponse("text/html", "UTF-8", data);
                applyHeaders(response);
                return response;
            }

            // let the interceptors of the host handle the request
            List<WebRequestInterceptor> interceptors = webView.getController().getEngine().getConfig().getRequestInterceptors();
            // Interceptors are asked in config order, and the first non-null response wins.
            for (WebRequestInterceptor interceptor : interceptors) {
                final WebResourceResponse response = interceptor.handleRequest(request);
                if (response != null) {
                    applyHeaders(response);
                    return response;
                }
            }
        } catch (Exception e) {
            LOG.warn("Error intercepting request: {}", e.getMessage(), e);
        }

        // not intercepted
        return null;
    }

    /**
     * Injects the interface script into the given html.
     */
    String injectScript(String html) {
        // The interface script is wrapped in an inline script tag.
        final String script = "<script type=\"application/javascript\">"+scriptProvider.getScript(StyleIds.PURPLE_INTERFACE)+"</script>";
        // Only the exact lowercase tags without attributes are found, so "<HEAD>" or "<head id=x>"
        // do not match. The script goes right after the six-character tag: in
        // "<html><head><title>", headPos 6 gives insertion at 12, and "<html><body>" gets a new
        // head at 6.
        int headPos = html.indexOf("<head>");
        int htmlPos = html.indexOf("<html>");
        StringBuilder htmlBuilder = new StringBuilder(html);
        if (headPos != -1) {
            // insert the script right after <head>
            htmlBuilder.insert(headPos + 6, script);
            html = htmlBuilder.toString();
        } else if (htmlPos != -1) {
            // insert a new head with the script right after <html>
            htmlBuilder.insert(htmlPos + 6, "<head>" + script + "</head>");
            html = htmlBuilder.toString();
        }
        // unchanged if neither tag was found
        return html;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Any URL other than about:blank counts as loaded, so the flag cleared by showBlankPage
        // stays false when that blank page finishes.
        this.webView.loaded = !"about:blank".equals(url);

        // notify loaded listeners
        for (StorytellingWebView.PageLoadListener listener : new HashSet<>(webView.getPageLoadListeners())) {
            // Listeners are called on a copy of the set, so a listener may add or remove listeners
            // during its callback.
            listener.onPageLoaded();
        }

        // run the scripts directly if the interface was not requested by the page
        if (!interfaceInjected) {
            // Each resource script is run directly when the page never requested the interface
            // script URL. Injecting the script into HTML does not set interfaceInjected, so this
            // fallback still runs for those pages.
            for (final int tempStyleId : webView.getController().getEngine().getConfig().getResourceIds()) {
                webView.runScript(scriptProvider.getScript(tempStyleId));
            }
        }

        // The view is notified last, after the listeners and any fallback scripts have run.
        this.webView.notifyPageFinished();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The flag is cleared for each new navigation, before the page's subresource requests can
        // set it again.
        interfaceInjected = false;
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        // As with onReceivedError, only HTTP errors of the main frame blank the page.
        if (request.isForMainFrame()) {
            showBlankPage(webView);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Every subresource request goes through interceptRequest; a null result lets the WebView
        // load it normally.
        return interceptRequest(request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // let the webView handle blank pages
        if (UrlUtils.isBlankUrl(url)) {
            // Returning false lets the WebView load blank, data and inner resource URLs itself.
            return false;
        }

        // let the webView handle data urls
        if (UrlUtils.isDataUrl(url)) {
            return false;
        }

        // let the webView handle inner resources
        if (UrlUtils.isInnerResourceUrl(url)) {
            return false;
        }

        List<WebRequestInterceptor> interceptors = webView.getController().getEngine().getConfig().getRequestInterceptors();
        for (WebRequestInterceptor interceptor : interceptors) {
            // An interceptor that returns true has taken the URL; the WebView then loads it itself
            // and later interceptors are not asked.
            if (interceptor.handleUrl(url)) {
                // no need to handle for other interceptors
                return false;
            }
        }

        // pass the url on to the controller as an action
        PlainTextAction action = new PlainTextAction();
        // Any other URL is handed to the controller as the text of a PlainTextAction, and
        // returning true cancels the WebView's own navigation.
        action.setText(url);
        webView.getController().executeAction(action);
        return true;
    }

}
