/*
 * Extends the ORMLite self-refreshing entity base by recording when a refresh last ran, so
 * refreshOnce reloads from the database only if no refresh has happened yet.
 */
package org.valrito.android.database;

import com.j256.ormlite.misc.BaseDaoEnabled;

import java.sql.SQLException;

public abstract class BaseDaoEnabledEx<T, ID> extends BaseDaoEnabled<T, ID> {

    /**
     * Zero until the first successful refresh; transient, so Java serialization leaves it out.
     */
    private transient long refreshTime;

    @Override
    public int refresh() throws SQLException {
        int i = super.refresh();
        // Set only after super.refresh() returns, so a refresh that throws leaves the object
        // eligible for refreshOnce again.
        refreshTime = System.currentTimeMillis();
        return i;
    }

    public void refreshOnce() throws SQLException {
        if (refreshTime <= 0)
            refresh();
    }

}
