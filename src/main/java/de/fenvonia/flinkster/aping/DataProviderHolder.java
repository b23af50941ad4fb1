/*
 * Keeps one process-wide DataProvider behind static synchronized methods, built from the account's
 * AuthData, the test-environment flag and a Chucker interceptor on the given context.
 * reuseOrGetNew builds it only on first call and afterwards returns that instance, ignoring its
 * arguments. changeDataProvider always rebuilds it, and setDataProvider installs a caller-built
 * one.
 */
package de.fenvonia.flinkster.aping;

import android.content.Context;

import com.chuckerteam.chucker.api.ChuckerInterceptor;

import de.fenvonia.flinkster.api.persistent.Account;

import galrofen.de.broker.auth.AuthData;
import galrofen.de.broker.service.DataProvider;

public class DataProviderHolder {

    private static DataProvider PROVIDER = null;

    public static synchronized DataProvider reuseOrGetNew(Context context, Account account, boolean testEnv) {
        if (PROVIDER == null) {
            AuthData authData = AuthDataFactory.create(context, account, testEnv);
            PROVIDER = new DataProvider(new ChuckerInterceptor(context), authData, testEnv);
        }
        return PROVIDER;
    }

    public static synchronized void changeDataProvider(Context context, Account account, boolean testEnv) {
        AuthData authData = AuthDataFactory.create(context, account, testEnv);
        PROVIDER = new DataProvider(new ChuckerInterceptor(context), authData, testEnv);
    }

    public static synchronized void setDataProvider(DataProvider dataProvider) {
        PROVIDER = dataProvider;
    }
}
