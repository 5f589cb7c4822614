// Stand-in for the LiveChat chat window's settings: they carry the licence number.
package com.livechatinc.inappchat;

import android.os.Bundle;

public class ChatWindowConfiguration {
    public static final String KEY_LICENCE_NUMBER = "KEY_LICENCE_NUMBER";
    private final String licenceNumber;

    private ChatWindowConfiguration(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        // Only the licence number goes into the bundle; LiveChat's configuration carries further
        // settings.
        bundle.putString(KEY_LICENCE_NUMBER, licenceNumber);
        return bundle;
    }

    public static class Builder {
        private String licenceNumber;

        public Builder setLicenceNumber(String licenceNumber) {
            this.licenceNumber = licenceNumber;
            return this;
        }

        public ChatWindowConfiguration build() {
            return new ChatWindowConfiguration(licenceNumber);
        }
    }
}
