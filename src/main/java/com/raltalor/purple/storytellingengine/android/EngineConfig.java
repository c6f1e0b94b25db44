/*
 * Holds the settings a storytelling engine is created with, as an abstract read-only view, a
 * private field-backed implementation and a Builder that fills it. Callers set values on a
 * Builder, then build() checks that a content provider is set and copies every field into a new
 * ConfigImpl. The JavaScript interface map, interceptor list and resource id list are copied
 * during that step. toBuilder() goes the other way, seeding a Builder with a config's values and
 * fresh copies of its collections, so a config can be changed and rebuilt. Listeners are held
 * through weak references, so a config does not keep its listeners reachable. The alias getters
 * such as isVerbose and getWidgetControllerFactory only forward to the abstract getters.
 */
package com.raltalor.purple.storytellingengine.android;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;

import com.raltalor.purple.storytellingengine.android.widget.webview.WebRequestInterceptor;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebUrlHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import content.ContentProvider;
import fullscreen.DefaultFullscreenLayout;
import fullscreen.FullscreenLayoutStrategy;

public abstract class EngineConfig {

    public abstract ActionListener getActionListener();

    public abstract EngineListener getEngineListener();

    public abstract String getCssFileName();

    public abstract FullscreenLayoutStrategy getStrategy();

    public abstract String getId();

    public abstract ContentProvider getContentProvider();

    public abstract String getTag();

    /**
     * Returns the widget controller factory; getWidgetControllerFactory forwards here, and the
     * Builder defaults it to a new WidgetControllerFactory.
     */
    public abstract WidgetControllerFactory getViewport();

    /**
     * Returns the custom widget parser; getCustomWidgetParser forwards here, and the Builder
     * defaults it to a new CustomWidgetParser.
     */
    public abstract CustomWidgetParser getResources();

    public abstract List<WebRequestInterceptor> getRequestInterceptors();

    public abstract Map<String, WebUrlHandler> getWebViewHandlers();

    /**
     * View id the engine is placed in; the Builder defaults it to android.R.id.content.
     */
    public abstract int getContainerId();

    public abstract ActivityResultLauncher<Intent> getResultLauncher();

    public abstract List<Integer> getResourceIds();

    /**
     * Returns a Builder preloaded with this config's values, so a caller can change a few settings
     * and build a new config without touching this one.
     */
    public abstract Builder toBuilder();

    /**
     * @return the key of the content the engine shows, or null
     */
    public abstract String getContentKey();

    /**
     * @return the JavaScript interfaces that web widgets add to their web views, by name
     */
    public abstract Map<String, JavascriptInterfaceFactory> getJavascriptInterfaces();

    /**
     * Makes the object of a JavaScript interface for one web view.
     */
    public interface JavascriptInterfaceFactory {
        Object create(WebView webView);
    }

    /**
     * Backing flag for isVerbose. The Builder has no public setter for options one and two, so
     * they stay false unless a config is derived via toBuilder from one that has them set, or
     * package code writes the Builder fields directly.
     */
    public abstract boolean isOptionOne();

    public abstract boolean isOptionTwo();

    public abstract boolean isOptionThree();

    /**
     * Verbose mode is option one under another name.
     */
    public boolean isVerbose() {
        return isOptionOne();
    }

    /**
     * Force-scrollable mode is option two under another name.
     */
    public boolean isForceScrollable() {
        return isOptionTwo();
    }

    /**
     * In read only mode web widgets load their page only while visible and clear it when hidden.
     */
    public boolean isReadOnly() {
        return isOptionThree();
    }

    /**
     * @return the authority of the {@code stcontent://} URLs of the content files: the content key, or (without
     * one) the encoded engine id
     */
    public String getAuthority() {
        // The content key wins whenever it is non-null. With key "book1" the result is "book1";
        // with no key and id "my engine", Uri.encode gives "my%20engine", so the id is safe to use
        // as a URL authority.
        String contentKey = getContentKey();
        return contentKey != null ? contentKey : Uri.encode(getId());
    }

    public WidgetControllerFactory getWidgetControllerFactory() {
        return getViewport();
    }

    public CustomWidgetParser getCustomWidgetParser() {
        return getResources();
    }

    public FullscreenLayoutStrategy getFullscreenLayoutStrategy() {
        return getStrategy();
    }

    /**
     * Builds a fresh LayoutSettings on each call; nothing is stored, so two calls return distinct
     * objects.
     */
    public LayoutSettings getLayoutSettings() {
        return new LayoutSettings();
    }

    /**
     * Only Builder.build() creates this class. Its setters are package-private except setStrategy,
     * which is public and returns this.
     */
    private static final class ConfigImpl extends EngineConfig {

        private String cssFileName;
        private FullscreenLayoutStrategy strategy;
        private String id;
        private ContentProvider contentProvider;
        private String tag;
        private WidgetControllerFactory viewport;
        private CustomWidgetParser widgetParser;
        private Map<String, WebUrlHandler> webViewHandlers;
        private List<WebRequestInterceptor> requestInterceptors;
        private int containerId;
        private boolean optionOne;
        private boolean optionTwo;
        private boolean optionThree;
        private ActivityResultLauncher<Intent> resultLauncher;
        private List<Integer> resourceIds;
        private String contentKey;
        /**
         * Never null for a built config, because the Builder starts it as an empty map. equals,
         * hashCode and toBuilder rely on this and call it without a null check.
         */
        private Map<String, JavascriptInterfaceFactory> javascriptInterfaces;

        @Override
        public String getContentKey() {
            return contentKey;
        }

        @Override
        public Map<String, JavascriptInterfaceFactory> getJavascriptInterfaces() {
            // Read-only view over the config's own copy; callers cannot add or remove interfaces
            // through it.
            return Collections.unmodifiableMap(javascriptInterfaces);
        }

        void setJavascriptInterfaces(final Map<String, JavascriptInterfaceFactory> javascriptInterfaces) {
            // Copies the map, so later addJavascriptInterface calls on the Builder do not change
            // an already built config. A null argument would fail in the HashMap constructor.
            this.javascriptInterfaces = new HashMap<>(javascriptInterfaces);
        }

        void setContentKey(final String contentKey) {
            this.contentKey = contentKey;
        }

        @Override
        public ActivityResultLauncher<Intent> getResultLauncher() {
            return resultLauncher;
        }

        @Override
        public FullscreenLayoutStrategy getStrategy() {
            return strategy;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public ContentProvider getContentProvider() {
            return contentProvider;
        }

        /**
         * Compares every field except contentsFitStrategy. The listener fields are WeakReference
         * objects, which compare by identity. A config and toBuilder().build() of it share the
         * same reference objects, so they can be equal. Two configs that each called
         * setEngineListener with the same listener hold different references and are not equal.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final ConfigImpl config = (ConfigImpl) o;

            if (optionThree != config.optionThree) return false;
            if (optionTwo != config.optionTwo) return false;
            if (optionOne != config.optionOne) return false;
            if (containerId != config.containerId) return false;
            if (id != null ? !id.equals(config.id) : config.id != null) return false;
            if (tag != null ? !tag.equals(config.tag) : config.tag != null) return false;
            if (contentKey != null ? !contentKey.equals(config.contentKey) : config.contentKey != null) return false;
            // javascriptInterfaces is compared without a null guard, unlike the other object
            // fields, because a built config always has a map.
            if (!javascriptInterfaces.equals(config.javascriptInterfaces)) return false;
            if (contentProvider != null ? !contentProvider.equals(config.contentProvider) : config.contentProvider != null)
                return false;
            if (cssFileName != null ? !cssFileName.equals(config.cssFileName) : config.cssFileName != null)
                return false;
            if (strategy != null ? !strategy.equals(config.strategy) : config.strategy != null)
                return false;
            if (engineListenerRef != null ? !engineListenerRef.equals(config.engineListenerRef) : config.engineListenerRef != null)
                return false;
            if (actionListenerRef != null ? !actionListenerRef.equals(config.actionListenerRef) : config.actionListenerRef != null)
                return false;
            if (viewport != null ? !viewport.equals(config.viewport) : config.viewport != null)
                return false;
            if (widgetParser != null ? !widgetParser.equals(config.widgetParser) : config.widgetParser != null)
                return false;
            if (webViewHandlers != null ? !webViewHandlers.equals(config.webViewHandlers) : config.webViewHandlers != null)
                return false;
            if (resourceIds != null ? !resourceIds.equals(config.resourceIds) : config.resourceIds != null)
                return false;
            if (resultLauncher != null ? !resultLauncher.equals(config.resultLauncher) : config.resultLauncher != null)
                return false;
            // The last field decides the result directly: both null, or equal lists in the same
            // order.
            return requestInterceptors != null ? requestInterceptors.equals(config.requestInterceptors) : config.requestInterceptors == null;

        }

        @Override
        public CustomWidgetParser getResources() {
            return widgetParser;
        }

        @Override
        public int getContainerId() {
            return containerId;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int hashCode() {
            // Hashes the same fields equals compares, which keeps equal configs at equal hashes.
            // contentsFitStrategy is left out of both. Each step multiplies by 31 and adds the
            // next field's hash; null becomes 0, and booleans become 1 or 0.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (tag != null ? tag.hashCode() : 0);
            result = 31 * result + (contentKey != null ? contentKey.hashCode() : 0);
            result = 31 * result + javascriptInterfaces.hashCode();
            result = 31 * result + (contentProvider != null ? contentProvider.hashCode() : 0);
            result = 31 * result + (cssFileName != null ? cssFileName.hashCode() : 0);
            result = 31 * result + (strategy != null ? strategy.hashCode() : 0);
            result = 31 * result + (optionThree ? 1 : 0);
            result = 31 * result + (engineListenerRef != null ? engineListenerRef.hashCode() : 0);
            result = 31 * result + (actionListenerRef != null ? actionListenerRef.hashCode() : 0);
            result = 31 * result + (viewport != null ? viewport.hashCode() : 0);
            result = 31 * result + (optionTwo ? 1 : 0);
            result = 31 * result + (widgetParser != null ? widgetParser.hashCode() : 0);
            result = 31 * result + (optionOne ? 1 : 0);
            result = 31 * result + containerId;
            result = 31 * result + (webViewHandlers != null ? webViewHandlers.hashCode() : 0);
            result = 31 * result + (resourceIds != null ? resourceIds.hashCode() : 0);
            result = 31 * result + (requestInterceptors != null ? requestInterceptors.hashCode() : 0);
            result = 31 * result + (resultLauncher != null ? resultLauncher.hashCode() : 0);
            return result;
        }

        /**
         * Weak references let the listeners, such as a hosting fragment, be collected while the
         * config lives on. After that the getters return null.
         */
        private WeakReference<EngineListener> engineListenerRef;
        private WeakReference<ActionListener> actionListenerRef;

        /**
         * Package-private and outside equals and hashCode; build() and toBuilder() carry it across
         * unchanged.
         */
        util.ContentsFitStrategy contentsFitStrategy;

        /**
         * Stores the given map itself, not a copy. getWebViewHandlers still hands out only a
         * read-only view of it.
         */
        void setWebViewHandlers(final Map<String, WebUrlHandler> webUrlHandlerMap) {
            webViewHandlers = webUrlHandlerMap;
        }

        @Override
        public Builder toBuilder() {
            // The constructor fills in defaults, including a fresh strategy, parser and factory,
            // and every line below then overwrites them with this config's values.
            final Builder builder = new Builder(id);
            builder.id = id;
            builder.tag = tag;
            builder.contentKey = contentKey;
            // Each collection is copied, so additions made on the returned Builder leave this
            // config unchanged. The copy constructors need non-null collections, which a built
            // config always has.
            builder.javascriptInterfaces = new HashMap<>(javascriptInterfaces);
            builder.contentProvider = contentProvider;
            builder.cssFileName = cssFileName;
            builder.strategy = strategy;
            builder.optionThree = optionThree;
            builder.engineListenerRef = engineListenerRef;
            builder.actionListenerRef = actionListenerRef;
            builder.viewport = viewport;
            builder.optionTwo = optionTwo;
            builder.widgetParser = widgetParser;
            builder.optionOne = optionOne;
            builder.containerId = containerId;
            builder.webViewHandlers = new HashMap<>(webViewHandlers);
            builder.resourceIds = new ArrayList<>(resourceIds);
            builder.requestInterceptors = new ArrayList<>(requestInterceptors);
            builder.resultLauncher = resultLauncher;
            builder.contentsFitStrategy = contentsFitStrategy;
            return builder;
        }

        @Override
        public Map<String, WebUrlHandler> getWebViewHandlers() {
            return Collections.unmodifiableMap(webViewHandlers);
        }

        @Override
        public List<Integer> getResourceIds() {
            return Collections.unmodifiableList(resourceIds);
        }

        @Override
        public EngineListener getEngineListener() {
            // Null when no listener was set, or when the listener has been garbage collected since
            // the config was built.
            return engineListenerRef != null ? engineListenerRef.get() : null;
        }

        @Override
        public ActionListener getActionListener() {
            return actionListenerRef != null ? actionListenerRef.get() : null;
        }

        @Override
        public String getCssFileName() {
            return cssFileName;
        }

        @Override
        public List<WebRequestInterceptor> getRequestInterceptors() {
            return Collections.unmodifiableList(requestInterceptors);
        }

        @Override
        public WidgetControllerFactory getViewport() {
            return viewport;
        }

        @Override
        public boolean isOptionOne() {
            return optionOne;
        }

        @Override
        public boolean isOptionTwo() {
            return optionTwo;
        }

        @Override
        public boolean isOptionThree() {
            return optionThree;
        }

        void setEngineListener(final WeakReference<EngineListener> engineListenerRef) {
            this.engineListenerRef = engineListenerRef;
        }

        void setActionListener(final WeakReference<ActionListener> actionListenerRef) {
            this.actionListenerRef = actionListenerRef;
        }

        void setOptionThree(final boolean optionThree) {
            this.optionThree = optionThree;
        }

        void setRequestInterceptors(final List<WebRequestInterceptor> webRequestInterceptors) {
            this.requestInterceptors = new ArrayList<>(webRequestInterceptors);
        }

        void setViewport(final WidgetControllerFactory v) {
            this.viewport = v;
        }

        void setResultLauncher(final ActivityResultLauncher<Intent> resultLauncher) {
            this.resultLauncher = resultLauncher;
        }

        void setCssFileName(final String cssFileName) {
            this.cssFileName = cssFileName;
        }

        void setTag(final String iTag) {
            this.tag = iTag;
        }

        void setId(final String id) {
            this.id = id;
        }

        void setContentProvider(final ContentProvider contentProvider) {
            this.contentProvider = contentProvider;
        }

        /**
         * Public and chainable, unlike the other setters here.
         */
        public EngineConfig.ConfigImpl setStrategy(final FullscreenLayoutStrategy iStrategy) {
            this.strategy = iStrategy;
            return this;
        }

        void setOptionTwo(final boolean optionTwo) {
            this.optionTwo = optionTwo;
        }

        void setWidgetParser(final CustomWidgetParser parser) {
            widgetParser = parser;
        }

        void setOptionOne(final boolean optionOne) {
            this.optionOne = optionOne;
        }

        void setContainerId(final int containerId) {
            this.containerId = containerId;
        }

        void setResourceIds(final List<Integer> resourceIds) {
            // Copies the list, so ids added to the Builder after build() do not appear in this
            // config.
            this.resourceIds = new ArrayList<>(resourceIds);
        }
    }

    /**
     * Fields are package-private so ConfigImpl.toBuilder can write them directly, including the
     * three option flags and contentsFitStrategy.
     */
    public static final class Builder {

        ContentProvider contentProvider;
        String tag;
        String contentKey;
        Map<String, JavascriptInterfaceFactory> javascriptInterfaces;
        String cssFileName;
        FullscreenLayoutStrategy strategy;
        String id;
        WeakReference<EngineListener> engineListenerRef;
        WeakReference<ActionListener> actionListenerRef;
        WidgetControllerFactory viewport;
        CustomWidgetParser widgetParser;
        Map<String, WebUrlHandler> webViewHandlers;
        List<WebRequestInterceptor> requestInterceptors;
        boolean optionThree;
        boolean optionTwo;
        boolean optionOne;
        ActivityResultLauncher<Intent> resultLauncher;
        int containerId;
        List<Integer> resourceIds;
        util.ContentsFitStrategy contentsFitStrategy;

        /**
         * Without an explicit id, each Builder gets a random UUID string, so two default builders
         * never share an id.
         */
        public Builder() {
            this(UUID.randomUUID().toString());
        }

        /**
         * Sets every default except the content provider and the listeners. The content provider
         * must be set before build().
         */
        public Builder(final String iId) {
            this.id = iId;
            this.strategy = new DefaultFullscreenLayout();
            this.cssFileName = "text.css";
            this.optionThree = false;
            this.viewport = new WidgetControllerFactory();
            this.widgetParser = new CustomWidgetParser();
            this.containerId = android.R.id.content;
            this.webViewHandlers = new HashMap<>();
            this.javascriptInterfaces = new HashMap<>();
            this.resourceIds = new ArrayList<>();
            this.requestInterceptors = new ArrayList<>();
        }

        /**
         * The content provider is the only setting build() insists on; every other field has a
         * default or may stay null.
         */
        private void validate() {
            if (contentProvider == null) {
                throw new IllegalStateException("No content provider specified");
            }
        }

        public Builder setContentsFitStrategy(final util.ContentsFitStrategy strategy) {
            contentsFitStrategy = strategy;
            return this;
        }

        /**
         * Appends to the list; duplicate ids are kept, and the order of calls is preserved.
         */
        public Builder addResourceId(final int id) {
            resourceIds.add(id);
            return this;
        }

        /**
         * A second handler under the same key replaces the first.
         */
        public Builder addWebViewHandler(final String key, final WebUrlHandler value) {
            webViewHandlers.put(key, value);
            return this;
        }

        /**
         * Registering the same name twice keeps only the last factory.
         */
        public Builder addJavascriptInterface(final String name, final JavascriptInterfaceFactory factory) {
            javascriptInterfaces.put(name, factory);
            return this;
        }

        /**
         * Interceptors are kept in the order they are added.
         */
        public Builder addRequestInterceptor(final WebRequestInterceptor interceptor) {
            requestInterceptors.add(interceptor);
            return this;
        }

        /**
         * validate() runs first, so no config is ever built without a content provider. Each call
         * returns a new ConfigImpl, so one Builder can produce several configs.
         */
        public EngineConfig build() {
            validate();
            final ConfigImpl c = new ConfigImpl();
            c.setId(id);
            c.setTag(tag);
            c.setContentKey(contentKey);
            c.setJavascriptInterfaces(javascriptInterfaces);
            c.setContentProvider(contentProvider);
            c.setCssFileName(cssFileName);
            c.setStrategy(strategy);
            c.setOptionThree(optionThree);
            c.setEngineListener(engineListenerRef);
            c.setActionListener(actionListenerRef);
            c.setViewport(viewport);
            c.setOptionTwo(optionTwo);
            c.setWidgetParser(widgetParser);
            c.setOptionOne(optionOne);
            c.setContainerId(containerId);
            c.setWebViewHandlers(webViewHandlers);
            c.setResourceIds(resourceIds);
            c.setRequestInterceptors(requestInterceptors);
            c.setResultLauncher(resultLauncher);
            c.contentsFitStrategy = contentsFitStrategy;
            return c;
        }

        public Builder setResultLauncher(final ActivityResultLauncher<Intent> iResultLauncher
        ) {
            this.resultLauncher = iResultLauncher;
            return this;
        }

        public Builder setStrategy(final FullscreenLayoutStrategy iStrategy) {
            this.strategy = iStrategy;
            return this;
        }

        public Builder setTag(final String iTag) {
            this.tag = iTag;
            return this;
        }

        public Builder setContentKey(final String iContentKey) {
            this.contentKey = iContentKey;
            return this;
        }

        public Builder setContentProvider(final ContentProvider iContentProvider) {
            this.contentProvider = iContentProvider;
            return this;
        }

        public Builder setContainerId(final int iContainerId) {
            this.containerId = iContainerId;
            return this;
        }

        /**
         * Replaces the id given to, or generated by, the constructor.
         */
        public Builder setId(final String id) {
            this.id = id;
            return this;
        }

        public Builder setOptionThree(final boolean optionThree) {
            this.optionThree = optionThree;
            return this;
        }

        public Builder setEngineListener(final EngineListener l) {
            // Always wraps the listener in a new WeakReference. Passing null yields a reference
            // whose get() is null, so getEngineListener then returns null.
            engineListenerRef = new WeakReference<>(l);
            return this;
        }

        public Builder setActionListener(final ActionListener l) {
            actionListenerRef = new WeakReference<>(l);
            return this;
        }
    }
}
