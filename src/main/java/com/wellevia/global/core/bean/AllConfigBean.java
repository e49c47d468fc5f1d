package com.wellevia.global.core.bean;

import com.wellevia.global.login.LoginInfo;

/**
 * The SDK config and the third-party account config together; either may be null while it has not arrived.
 */
public class AllConfigBean {
    private final GetConfigBean initConfigBean;
    private final LoginInfo thirdAccountConfigBean;

    public AllConfigBean(GetConfigBean initConfigBean, LoginInfo thirdAccountConfigBean) {
        this.initConfigBean = initConfigBean;
        this.thirdAccountConfigBean = thirdAccountConfigBean;
    }

    public GetConfigBean getInitConfigBean() {
        return initConfigBean;
    }

    public LoginInfo getThirdAccountConfigBean() {
        return thirdAccountConfigBean;
    }
}
