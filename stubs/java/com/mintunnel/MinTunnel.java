package com.mintunnel;

import android.content.Context;

/**
 * Stand-in for the MinTunnel VPN SDK: keeps the init parameters and answers init through the
 * handler, but starts no tunnel (so confirmMintunnelStart() is false).
 */
public class MinTunnel {

    private static MinTunnelInitParams params;

    public static void setMintunnelInitParams(MinTunnelInitParams initParams) {
        params = initParams;
    }

    public static void init(Context context, IMinTunnelEventHandler handler) {
        handler.onMinTunnelInitResult(params.serverAddress);
        handler.onMinTunnelInitComplete();
    }

    public static boolean confirmMintunnelStart() {
        return false;
    }
}
