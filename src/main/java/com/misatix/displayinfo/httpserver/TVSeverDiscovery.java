/*
 * Announces this device on the local network through Android's NsdManager as an HTTP service named
 * NSD_TV_SERVER. registerService first picks a port, then registers the service with that port.
 * When the system confirms, the port is passed to the OnServiceRegisteredListener. destroy
 * unregisters the service and drops that listener.
 */
package com.misatix.displayinfo.httpserver;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.misatix.displayinfo.util.LogUtil;

import java.net.ServerSocket;

public class TVSeverDiscovery {

    private static final String TAG = "TVSeverDiscovery";

    //当服务器注册成功时的监听回调接口
    public interface OnServiceRegisteredListener {
        void onRegistered(int port);
    }

    /**
     * Created once and reused, since unregisterService needs the same listener object that was
     * registered.
     */
    private NsdManager.RegistrationListener mRegistrationListener;
    private OnServiceRegisteredListener mServiceListener;
    private NsdManager mNSDManager;
    private int mPort;

    public TVSeverDiscovery(OnServiceRegisteredListener l) {
        mServiceListener = l;
    }

    public void registerService(Context context) {
        // Port 0 lets the system pick a free port; -1 means none could be obtained, and nothing is
        // registered.
        mPort = getPort();
        if (mPort == -1) {
            LogUtil.e(TAG, "未获取到可用端口");
            return;
        }
        NsdServiceInfo serviceInfo = new NsdServiceInfo();

        //服务名称
        serviceInfo.setServiceName("NSD_TV_SERVER");
        //服务类型
        serviceInfo.setServiceType("_http._tcp.");
        //端口号
        serviceInfo.setPort(mPort);

        if (mRegistrationListener == null) {
            mRegistrationListener = getListener();
        }
        if (mNSDManager == null) {
            mNSDManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        }
        mNSDManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
    }

    public void destroy() {
        try {
            if (mNSDManager != null) {
                // Unregistering throws if this listener is not currently registered; the catch
                // below logs that instead of passing it on.
                mNSDManager.unregisterService(mRegistrationListener);
            }
            // Cleared so that a registration callback arriving later reaches no one.
            mServiceListener = null;
        } catch (Exception e) {
            LogUtil.e(TAG, "destroy()", e);
        }
    }

    private int getPort() {
        int port;
        // The socket is closed when the try block ends, so the port number is returned but no
        // longer held.
        try (ServerSocket serverSocket = new ServerSocket(0)) {
            port = serverSocket.getLocalPort();
        } catch (Exception e) {
            LogUtil.e(TAG, "getPort()", e);
            port = -1;
        }
        return port;
    }

    private NsdManager.RegistrationListener getListener() {
        return new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                if (mServiceListener != null) {
                    // mPort is read when the callback runs, so it reports the port chosen by the
                    // latest registerService call.
                    mServiceListener.onRegistered(mPort);
                }
            }

            // Registration failure is not reported, so in that case mServiceListener never
            // receives onRegistered.
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {

            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {

            }
        };
    }


}
