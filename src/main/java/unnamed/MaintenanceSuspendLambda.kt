/*
 * Clears the given tables inside an immediate transaction on one connection. When no transaction
 * is open, it syncs invalidation tracking first, and afterwards checkpoints, vacuums and schedules
 * an invalidation refresh.
 */
package unnamed

/** Clears the tables in one transaction, then checkpoints and vacuums the database outside of it. */
class MaintenanceSuspendLambda(
    val database: AppDatabase,
    val exclusive: Boolean,
    val tableNames: Array<String>
) : suspend (DbConnection) -> Unit {
    override suspend fun invoke(connection: DbConnection) {
        if (!connection.inTransaction()) {
            database.invalidationTracker.sync()
        }

        connection.withTransaction(TransactionType.IMMEDIATE, ClearTablesBlock(exclusive, tableNames, null))

        // VACUUM cannot run inside a transaction, so when this runs nested in an outer transaction
        // it stops after the clear.
        if (connection.inTransaction()) {
            return
        }
        SupportHelpers.execSql(connection, "PRAGMA wal_checkpoint(FULL)")
        SupportHelpers.execSql(connection, "VACUUM")

        val invalidationTracker = database.invalidationTracker
        invalidationTracker.implementation.refreshInvalidationAsync(
            invalidationTracker.onRefreshScheduled,
            invalidationTracker.onRefreshCompleted
        )
    }
}
