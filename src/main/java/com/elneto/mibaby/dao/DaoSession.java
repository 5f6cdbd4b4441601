/*
 * Holds the DAOs for one session. It copies AlarmDao's configuration from the map DaoMaster built,
 * gives the copy the requested identity scope and builds the AlarmDao on it. Instances come from
 * DaoMaster.newSession.
 */
package com.elneto.mibaby.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.elneto.mibaby.classcircle.notice.bean.Alarm;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig alarmDaoConfig;

    private final AlarmDao alarmDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope apart from other sessions built from the
        // same map.
        alarmDaoConfig = daoConfigMap.get(AlarmDao.class).clone();
        alarmDaoConfig.initIdentityScope(type);

        alarmDao = new AlarmDao(alarmDaoConfig, this);

        registerDao(Alarm.class, alarmDao);
    }

    public void clear() {
        // Drops the cached Alarm objects, so later loads build new ones from the database.
        alarmDaoConfig.clearIdentityScope();
    }

    public AlarmDao getAlarmDao() {
        return alarmDao;
    }

}
