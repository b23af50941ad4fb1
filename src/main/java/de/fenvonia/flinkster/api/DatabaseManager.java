/*
 * Wraps greenDAO access to the Account table of the local database, which the constructor opens
 * writable once. Lookups by customer number, card number or API id return a single account, and
 * the other methods pass straight through to the DAO.
 */
package de.fenvonia.flinkster.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.api.persistent.AccountDao;
import de.fenvonia.flinkster.api.persistent.DaoMaster;
import de.fenvonia.flinkster.api.persistent.DaoSession;

import java.util.List;

public class DatabaseManager {

    private final AccountDao accountDao;

    public DatabaseManager(Context context){
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, "flinkster-db", null).getWritableDatabase();
        DaoSession daoSession = new DaoMaster(db).newSession();
        accountDao = daoSession.getAccountDao();

        BaseApp.getAppComponent().inject(this);
    }

    private AccountDao getAccountDao(){
        return accountDao;
    }

    public Account getAccountByCustomerNr(String customerNr){

        // unique() expects at most one matching row and gives null when there is none.
        return getAccountDao().queryBuilder()
                .where(AccountDao.Properties.CustomerNr.eq(customerNr))
                .unique();
    }

    public Account getAccountByCardNr(String cardNr){

        return getAccountDao().queryBuilder()
                .where(AccountDao.Properties.CardNr.eq(cardNr))
                .unique();
    }

    public Account getAccountByApiUID(long apiUID){
        return getAccountDao().queryBuilder().where(AccountDao.Properties.ApiUID.eq(apiUID)).unique();
    }

    /**
     * Returns the row id the DAO assigned to the inserted account.
     */
    public Long insert(Account account){
        return getAccountDao().insert(account);
    }

    public void delete(Account account){
        getAccountDao().delete(account);
    }

    public List<Account> getAll(){
        return getAccountDao().loadAll();
    }

    public void update(Account account){
        getAccountDao().update(account);
    }

    /**
     * Loads by primary key, such as the id that insert returns.
     */
    public Account getFromId(Long id){
        return getAccountDao().load(id);
    }


}
