/*
 * Builds the AccountDao of one session from a copy of the master's configuration. It gives that
 * copy its own identity scope and registers the DAO for Account, so session-level calls can find
 * it. clear empties the cached objects of that scope.
 */
package de.fenvonia.flinkster.api.persistent;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the DAOs of one session; with an identity scope, loading the same row twice in a session
 * gives the same object.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig accountDaoConfig;
    private final AccountDao accountDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The configuration is cloned so that each session gets its own identity scope instead of
        // initialising the one shared in the master's map.
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        accountDao = new AccountDao(accountDaoConfig, this);

        registerDao(Account.class, accountDao);
    }

    public void clear() {
        // After clear, loading a row reads it from the database again and returns a new object.
        accountDaoConfig.clearIdentityScope();
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }
}
