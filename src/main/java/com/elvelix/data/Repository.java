package com.elvelix.data;

import com.elvelix.api.ApiClient;
import com.elvelix.data.network.entity.ServerResponse;
import com.elvelix.data.network.entity.UserAccount;

import rx.Observable;

/**
 * Account data from the app server; with the cache on, getUserAccount answers the last account
 * fetched.
 */
public class Repository {
    private boolean cacheEnabled = true;
    private UserAccount cachedAccount;

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public Observable<UserAccount> getUserAccount() {
        if (cacheEnabled && cachedAccount != null) {
            return Observable.just(cachedAccount);
        }
        return ApiClient.requireInstance().getUserAccount().doOnNext(account -> cachedAccount = account);
    }

    public Observable<ServerResponse> postNewUserGift() {
        return ApiClient.requireInstance().postNewUserGift();
    }
}
