// The purple JavaScript interface of the storytelling web widgets (StorytellingWebViewClient injects it into every
// page and serves it for scripts/purpleInterface.js). It is the page side of the app's JavaScript interfaces
// (window._app, window._content, ...): their asynchronous methods take a callback id first, and the app answers
// through window.purple._callCallbackWithResult / _callCallbackWithError / _deleteCallback; listener values come
// through window.purple._callListeners(type, value).
(function () {
    var purple = window.purple = window.purple || {};
    if (purple._callbacks) {
        return;
    }
    var callbacks = purple._callbacks = {};
    var listeners = {};
    var lastId = 0;

    // Calls method of the app interface name (e.g. "_content") with a new callback id and the params as JSON;
    // the promise settles when the app answers.
    purple.call = function (name, method, params) {
        return new Promise(function (resolve, reject) {
            var target = window[name];
            if (!target || typeof target[method] !== 'function') {
                reject(new Error('No interface method ' + name + '.' + method));
                return;
            }
            var callbackId = 'purple_' + (++lastId);
            callbacks[callbackId] = {resolve: resolve, reject: reject};
            try {
                if (params === undefined) {
                    target[method](callbackId);
                } else {
                    target[method](callbackId, JSON.stringify(params));
                }
            } catch (e) {
                delete callbacks[callbackId];
                reject(e);
            }
        });
    };

    purple.addListener = function (type, listener) {
        (listeners[type] = listeners[type] || []).push(listener);
    };

    purple.removeListener = function (type, listener) {
        var list = listeners[type] || [];
        var index = list.indexOf(listener);
        if (index >= 0) {
            list.splice(index, 1);
        }
    };

    purple._callCallbackWithResult = function (callbackId, result) {
        var callback = callbacks[callbackId];
        if (callback) {
            delete callbacks[callbackId];
            callback.resolve(result);
        }
    };

    purple._callCallbackWithError = function (callbackId, error) {
        var callback = callbacks[callbackId];
        if (callback) {
            delete callbacks[callbackId];
            callback.reject(error);
        }
    };

    purple._deleteCallback = function (callbackId) {
        delete callbacks[callbackId];
    };

    purple._callListeners = function (type, value) {
        (listeners[type] || []).slice().forEach(function (listener) {
            listener(value);
        });
    };
})();
