/*
 * Receives begin, commit and rollback notifications for SQLite transactions on behalf of a
 * DbPatternStore; each callback is empty, so registering it changes nothing.
 */
package com.priretec.lockmodule.core;

import android.database.sqlite.SQLiteTransactionListener;

class TransactionListener implements SQLiteTransactionListener {
    final DbPatternStore owner;

    TransactionListener(DbPatternStore owner) {
        this.owner = owner;
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onCommit() {
    }

    @Override
    public void onRollback() {
    }
}
