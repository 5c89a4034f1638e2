package com.mm.mediasdk.bean;

/**
 * Settings of the recorder chain: the skin-smoothing (buffing) and whitening effect types.
 */
public class MRSDKConfig {
    /**
     * Both values are fixed once built. A change goes through a new Builder seeded from this
     * config.
     */
    private final int buffingType;
    private final int whiteningType;

    private MRSDKConfig(Builder builder) {
        this.buffingType = builder.buffingType;
        this.whiteningType = builder.whiteningType;
    }

    public int getBuffingType() {
        return buffingType;
    }

    public int getWhiteningType() {
        return whiteningType;
    }

    public static class Builder {
        private int buffingType;
        private int whiteningType;

        /**
         * Starts from the given config's values, or from the defaults (0) when it is null.
         */
        public Builder(MRSDKConfig config) {
            if (config != null) {
                buffingType = config.buffingType;
                whiteningType = config.whiteningType;
            }
        }

        public Builder setBuffingType(int buffingType) {
            this.buffingType = buffingType;
            return this;
        }

        public Builder setWhiteningType(int whiteningType) {
            this.whiteningType = whiteningType;
            return this;
        }

        /**
         * Each call makes a new config. Setters called later do not change configs already built.
         */
        public MRSDKConfig build() {
            return new MRSDKConfig(this);
        }
    }
}
