// The page's half of the container bridge. A page loads it as .../local_intercept/www/cordova.js and calls
// cordova.exec(success, fail, service, action, args); each answer comes back through callbackFromNative.
(function () {
    var callbacks = {};
    var nextId = 0;
    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var callbackId = service + (nextId++);
            if (success || fail) {
                callbacks[callbackId] = {success: success, fail: fail};
            }
            YYSBridge.exec(service, action, callbackId, JSON.stringify(args || []));
        },
        callbackFromNative: function (callbackId, isSuccess, status, args, keepCallback) {
            var callback = callbacks[callbackId];
            if (callback) {
                var handler = isSuccess ? callback.success : callback.fail;
                if (handler) {
                    handler.apply(null, args);
                }
                if (!keepCallback) {
                    delete callbacks[callbackId];
                }
            }
        }
    };
})();
