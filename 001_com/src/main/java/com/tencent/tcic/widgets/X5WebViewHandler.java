/*
 * Redirects calls to the X5 kernel's internal service object by swapping a static field of
 * SmttServiceProxy for a dynamic proxy whose calls reach invoke. The constructor takes the service
 * interface from the first parameter of setLocalSmttService. It saves the object currently held in
 * the static field of that type and installs the proxy in its place. invoke forwards each call to
 * the saved object unless the flag set by registerEmbeddedWidgetHack is on; in that case it
 * answers two specific calls itself. getInstance builds the handler once, so only the first
 * WebView passed to it is used.
 */
package com.tencent.tcic.widgets;

import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.tencent.tcic.common.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

public class X5WebViewHandler implements InvocationHandler {
    public static final String TAG = "X5WebViewHandler";
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built handler.
     */
    public static volatile X5WebViewHandler instance;
    /**
     * The service object replaced by the proxy; every forwarded call goes to it.
     */
    public Object smttServiceCommonInstance = null;
    public boolean registerEmbeddedWidgetHackEnabled = false;

    public X5WebViewHandler(WebView webView) {
        // Without a kernel extension nothing is patched, yet getInstance still caches this
        // handler, so later calls do not try again.
        if (webView == null || webView.getX5WebViewExtension() == null) {
            Log.e(TAG, "X5WebViewHack failed because of X5 WebView kernel unavailable!!!");
            return;
        }
        try {
            // The kernel's classes are loaded through the extension's class loader, and both the
            // lookup and the proxy use that loader.
            ClassLoader webViewCoreClassLoader = webView.getX5WebViewExtension().getClass().getClassLoader();
            Class<?> smttServiceProxyClazz = Class.forName("com.tencent.smtt.webkit.service.SmttServiceProxy", true, webViewCoreClassLoader);
            Method setSmttServiceMethod = null;
            // getMethods covers public methods, including inherited ones, and the first one with a
            // matching name is taken.
            for (Method method : smttServiceProxyClazz.getMethods()) {
                if (method.getName().equals("setLocalSmttService")) {
                    setSmttServiceMethod = method;
                    break;
                }
            }
            if (null == setSmttServiceMethod) {
                throw new NoSuchMethodException("method setLocalSmttService not found!");
            }
            // The first parameter's type is taken as the service interface that the proxy
            // implements.
            Class<?> proxyInterfaceClass = setSmttServiceMethod.getParameterTypes()[0];
            Object hackInvocationHandleProxyInstance = proxyInterfaceClass.cast(Proxy.newProxyInstance(webViewCoreClassLoader, new Class[]{proxyInterfaceClass}, this));
            // Only the first static field whose declared type is exactly the interface is
            // replaced. If none matches, nothing is swapped and smttServiceCommonInstance stays
            // null.
            for (Field field : smttServiceProxyClazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == proxyInterfaceClass) {
                    field.setAccessible(true);
                    smttServiceCommonInstance = field.get(null);
                    field.set(null, hackInvocationHandleProxyInstance);
                    field.setAccessible(false);
                    break;
                }
            }
        } catch (ClassNotFoundException classNotFoundException) {
            // Exceptions caught here are only printed, so construction still returns a handler;
            // other exceptions thrown by reflection propagate to the caller.
            classNotFoundException.printStackTrace();
        } catch (NoSuchMethodException noSuchMethodException) {
            noSuchMethodException.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        }
    }

    public static X5WebViewHandler getInstance(WebView webView) {
        if (instance == null) {
            synchronized (X5WebViewHandler.class) {
                if (instance == null) {
                    instance = new X5WebViewHandler(webView);
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The flag starts false, so every call passes straight through until
        // registerEmbeddedWidgetHack(true) is called.
        if (registerEmbeddedWidgetHackEnabled) {
            // Only a two-argument getCloudSwitch call whose first argument is
            // "MTT_CORE_EMBEDDED_WIDGET_ENABLE" is answered here, with 1 boxed as an Integer.
            if (method.getName().equals("getCloudSwitch") && args.length == 2 && args[0].equals("MTT_CORE_EMBEDDED_WIDGET_ENABLE")) {
                Logger.i(TAG, "getCloudSwitch");
                return 1;
            } else if (method.getName().equals("upLoadToBeacon")) {
                Logger.i(TAG, "upLoadToBeacon");
                return null;
            }
        }
        // Method.invoke wraps any exception thrown by the target in InvocationTargetException.
        return method.invoke(smttServiceCommonInstance, args);
    }

    /**
     * Takes effect on the next proxied call, with no need to rebuild the handler.
     */
    public void registerEmbeddedWidgetHack(boolean enabled) {
        registerEmbeddedWidgetHackEnabled = enabled;
    }
}
