/*
 * Supplies a DAO object for a given class and reports whether one has already been created.
 */
package com.tortetec.nvtkit;

import java.sql.SQLException;

public interface DaoSource {
    <T> T getDao(Class<T> cls) throws SQLException;

    boolean isDaoCreated(Class<?> cls) throws SQLException;
}
