/* Stand-in for TapTap anti-addiction: the settings it starts with. */
package com.tapsdk.antiaddiction;

public class Config {

    public String clientId;
    public boolean enableTapLogin;
    public boolean showSwitchAccount;

    public static class Builder {
        private final Config config = new Config();

        public Builder withClientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        public Builder enableTapLogin(boolean enable) {
            config.enableTapLogin = enable;
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            config.showSwitchAccount = show;
            return this;
        }

        public Config build() {
            return config;
        }
    }
}
