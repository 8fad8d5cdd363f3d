/*
 * Carries the face-pay settings parsed from the cloud: the wxConfig block, an opaque client-data
 * string for the SDK, and the jdConfig block. Only getters exist, so every value is filled in by
 * the deserializer. Any block can be null when the answer omits it, so callers must check before
 * reading its fields.
 */
package cn.valririo.www.mo;

/**
 * Answer of the cloud's payment/faceInit: the face-pay merchant settings of the store and the
 * authorisation data for the face-pay SDK.
 */
public class FaceInit {
    private WxConfig wxConfig;
    private String zimInitClientData;
    private JdConfig jdConfig;

    public WxConfig getWxConfig() {
        return wxConfig;
    }

    public String getZimInitClientData() {
        return zimInitClientData;
    }

    public JdConfig getJdConfig() {
        return jdConfig;
    }

    @Override
    public String toString() {
        // Leaves out zimInitClientData. A null block prints as "null" through string
        // concatenation.
        return "FaceInit{wxConfig=" + wxConfig + ", jdConfig=" + jdConfig + "}";
    }

    /**
     * The five ids of the wxConfig block; toString prints all of them.
     */
    public static class WxConfig {
        private String appId;
        private String subAppId;
        private String mchId;
        private String subMchId;
        private String storeId;

        public String getAppId() {
            return appId;
        }

        public String getSubAppId() {
            return subAppId;
        }

        public String getMchId() {
            return mchId;
        }

        public String getSubMchId() {
            return subMchId;
        }

        public String getStoreId() {
            return storeId;
        }

        @Override
        public String toString() {
            return "WxConfig{appId=" + appId + ", mchId=" + mchId + ", subAppId=" + subAppId + ", subMchId=" + subMchId
                    + ", storeId=" + storeId + "}";
        }
    }

    /**
     * Settings of the jdConfig block. The three baitiao values are kept as strings, so callers
     * must interpret them themselves.
     */
    public static class JdConfig {
        private String merchantNo;
        private String authInfo;
        private String jdAppId;
        private String wxAppId;
        private String wxMchId;
        private String subAppId;
        private String subMchId;
        private String outShopId;
        private String baitiaoPay;
        private String baitiaoSupportScan;
        private String baitiaoMarketingInfo;

        public String getMerchantNo() {
            return merchantNo;
        }

        public String getAuthInfo() {
            return authInfo;
        }

        public String getJdAppId() {
            return jdAppId;
        }

        public String getWxAppId() {
            return wxAppId;
        }

        public String getWxMchId() {
            return wxMchId;
        }

        public String getSubAppId() {
            return subAppId;
        }

        public String getSubMchId() {
            return subMchId;
        }

        public String getOutShopId() {
            return outShopId;
        }

        public String getBaitiaoPay() {
            return baitiaoPay;
        }

        public String getBaitiaoSupportScan() {
            return baitiaoSupportScan;
        }

        public String getBaitiaoMarketingInfo() {
            return baitiaoMarketingInfo;
        }

        @Override
        public String toString() {
            // Prints only the ids. authInfo, subAppId, subMchId and the three baitiao values never
            // appear in this text.
            return "JdConfig{merchantNo=" + merchantNo + ", jdAppId=" + jdAppId + ", wxAppId=" + wxAppId
                    + ", wxMchId=" + wxMchId + ", outShopId=" + outShopId + "}";
        }
    }
}
