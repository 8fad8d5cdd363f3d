package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in account (one object behind AppConfig.loginAccount, loginUser, SessionState's
 * loginAccount and storeUser): account, password, user id, access token, the store's company name
 * and the authorisations granted to it.
 */
public class SdkUser implements Serializable {
    private String account = "";
    private String password = "";
    private long userId;
    private String company = "";
    private ValririoTocken valririoTocken;
    private final Set<Long> authIds = new HashSet<>();

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public ValririoTocken getValririoTocken() {
        return valririoTocken;
    }

    public void setValririoTocken(ValririoTocken valririoTocken) {
        this.valririoTocken = valririoTocken;
    }

    /** Ids of the authorisations granted to this account; none by default. */
    public Set<Long> getAuthIds() {
        return authIds;
    }

    /** The account's cloud access token. */
    public static class ValririoTocken implements Serializable {
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
