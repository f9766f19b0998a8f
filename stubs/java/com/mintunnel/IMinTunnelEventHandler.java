package com.mintunnel;

/** Stand-in for the MinTunnel VPN SDK's event handler interface (the callbacks the app implements). */
public interface IMinTunnelEventHandler {

    void onMinTunnelInitResult(String url);

    void onMinTunnelInitComplete();

    void onMinTunnelInitError(int code, String msg);

    void onMinTunnelLoginResult(long code, byte[] data);

    void onMinTunnelLogoutResult(long code, byte[] data);

    void onMinTunnelEventHandle(String type, byte[] data);
}
