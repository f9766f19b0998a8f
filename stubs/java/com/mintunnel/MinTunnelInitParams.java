package com.mintunnel;

/** Stand-in for the MinTunnel VPN SDK's init parameters and their builder. */
public class MinTunnelInitParams {

    final String serverAddress;
    final String loginName;
    final String password;
    final String publicPemBase64;
    final boolean asyncInit;

    private MinTunnelInitParams(Builder b) {
        serverAddress = b.serverAddress;
        loginName = b.loginName;
        password = b.password;
        publicPemBase64 = b.publicPemBase64;
        asyncInit = b.asyncInit;
    }

    public static class Builder {
        private String serverAddress, loginName, password, publicPemBase64;
        private boolean asyncInit;

        public Builder setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
            return this;
        }

        public Builder setLoginName(String loginName) {
            this.loginName = loginName;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setPublicPemBase64(String publicPemBase64) {
            this.publicPemBase64 = publicPemBase64;
            return this;
        }

        public Builder setAsyncInit(boolean asyncInit) {
            this.asyncInit = asyncInit;
            return this;
        }

        public MinTunnelInitParams build() {
            return new MinTunnelInitParams(this);
        }
    }
}
