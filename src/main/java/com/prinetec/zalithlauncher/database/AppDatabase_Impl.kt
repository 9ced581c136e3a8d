/*
 * Defines the Room database that backs three tables, accounts, servers and gamePaths, each reached
 * through its own DAO. Room calls createOpenDelegate when a connection is opened. The returned
 * delegate creates the tables in a fresh file, checks an existing file's columns against the
 * expected layout, and starts invalidation tracking on every open. The same three table names
 * appear in creation, dropping, validation, invalidation tracking and clearing, so adding or
 * renaming a table means editing all of those places together. Each DAO is built on first use and
 * then shared for the life of this database object.
 */
package com.prinetec.zalithlauncher.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.prinetec.zalithlauncher.game.account.AccountDao
import com.prinetec.zalithlauncher.game.account.AccountDao_Impl
import com.prinetec.zalithlauncher.game.account.auth_server.data.AuthServerDao
import com.prinetec.zalithlauncher.game.account.auth_server.data.AuthServerDao_Impl
import com.prinetec.zalithlauncher.game.path.GamePathDao
import com.prinetec.zalithlauncher.game.path.GamePathDao_Impl

import kotlin.reflect.KClass

@Suppress("ktlint:standard:backing-property-naming")
internal class AppDatabase_Impl : AppDatabase() {
    /**
     * Built on the first call of accountDao() and reused afterwards. Kotlin's default lazy is
     * synchronized, so concurrent first calls still produce one instance, which receives this
     * database to run its queries against.
     */
    private val _accountDao = lazy {
        AccountDao_Impl(this)
    }

    /**
     * Same lazy pattern as the account DAO, serving the servers table.
     */
    private val _authServerDao = lazy {
        AuthServerDao_Impl(this)
    }

    /**
     * Same lazy pattern, serving the gamePaths table.
     */
    private val _gamePathDao = lazy {
        GamePathDao_Impl(this)
    }

    /**
     * Supplies the hooks Room runs while opening the database. The schema version is 1, and the
     * first hash string must equal the value inserted into room_master_table in createAllTables,
     * so those two literals must change together.
     */
    override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate =
            object : RoomOpenDelegate(1, "8de3d5cb335b11de659d2119761c0eda", "86c5eb0746660aeb0557e94b48023005") {
                // Runs when the file has no schema yet. IF NOT EXISTS keeps a repeated call from
                // failing on tables that are already present.
                override fun createAllTables(connection: SQLiteConnection) {
                    // Column names, types, NOT NULL flags and the primary key here must match the
                    // expected columns in onValidateSchema exactly, or the next open rejects the
                    // file it just created. For example, xUid is nullable here and notNull = false
                    // there, so the two agree.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `accounts` (`uniqueUUID` TEXT NOT NULL, `accessToken` TEXT NOT NULL, `clientToken` TEXT NOT NULL, `username` TEXT NOT NULL, `profileId` TEXT NOT NULL, `refreshToken` TEXT NOT NULL, `xUid` TEXT, `otherBaseUrl` TEXT, `otherAccount` TEXT, `otherPassword` TEXT, `accountType` TEXT, `skinModelType` TEXT NOT NULL, PRIMARY KEY(`uniqueUUID`))")
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `servers` (`baseUrl` TEXT NOT NULL, `serverName` TEXT NOT NULL, `register` TEXT, PRIMARY KEY(`baseUrl`))")
                    connection.execSQL("CREATE TABLE IF NOT EXISTS `gamePaths` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `path` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    // Bookkeeping table in which Room stores the schema identity hash, so later
                    // opens can compare against it.
                    connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    // INSERT OR REPLACE keeps a single row at a fixed id, so rerunning the
                    // statement overwrites the hash instead of adding a second row.
                    connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8de3d5cb335b11de659d2119761c0eda')")
                }

                // Only the three entity tables are dropped. room_master_table stays, and its row
                // is overwritten by the INSERT OR REPLACE when the tables are created again.
                override fun dropAllTables(connection: SQLiteConnection) {
                    connection.execSQL("DROP TABLE IF EXISTS `accounts`")
                    connection.execSQL("DROP TABLE IF EXISTS `servers`")
                    connection.execSQL("DROP TABLE IF EXISTS `gamePaths`")
                }

                // No extra work runs after table creation; all setup happens in createAllTables.
                override fun onCreate(connection: SQLiteConnection) {
                }

                override fun onOpen(connection: SQLiteConnection) {
                    // Starts change tracking on every open, so observers of accounts, servers or
                    // gamePaths are told when rows change. It relies on the tracker built by
                    // createInvalidationTracker.
                    internalInitInvalidationTracker(connection)
                }

                override fun onPreMigrate(connection: SQLiteConnection) {
                    // Removes full-text-search sync triggers before a migration runs. No table in
                    // this schema is declared as FTS, and shadowTablesMap is empty.
                    dropFtsSyncTriggers(connection)
                }

                // Nothing follows a migration here.
                override fun onPostMigrate(connection: SQLiteConnection) {
                }

                // Rebuilds the expected shape of each table and compares it with what the file
                // holds. It checks accounts, then servers, then gamePaths, and returns on the
                // first mismatch, so later tables are not examined once an earlier one fails.
                override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                    // Keyed by column name. Only uniqueUUID has primaryKeyPosition 1, which makes
                    // it the sole primary key; position 0 marks every other column as non-key.
                    val columnsAccounts =
                        mutableMapOf(
                            "uniqueUUID" to
                                TableInfo.Column(
                                    name = "uniqueUUID",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 1,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "accessToken" to
                                TableInfo.Column(
                                    name = "accessToken",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "clientToken" to
                                TableInfo.Column(
                                    name = "clientToken",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "username" to
                                TableInfo.Column(
                                    name = "username",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "profileId" to
                                TableInfo.Column(
                                    name = "profileId",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "refreshToken" to
                                TableInfo.Column(
                                    name = "refreshToken",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "xUid" to
                                TableInfo.Column(
                                    name = "xUid",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "otherBaseUrl" to
                                TableInfo.Column(
                                    name = "otherBaseUrl",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "otherAccount" to
                                TableInfo.Column(
                                    name = "otherAccount",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "otherPassword" to
                                TableInfo.Column(
                                    name = "otherPassword",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "accountType" to
                                TableInfo.Column(
                                    name = "accountType",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "skinModelType" to
                                TableInfo.Column(
                                    name = "skinModelType",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                        )
                    // Empty sets declare that accounts has no foreign keys and no indices. An
                    // index or key added to the table would make the comparison fail until it is
                    // also listed here.
                    val foreignKeysAccounts = mutableSetOf<TableInfo.ForeignKey>()
                    val indicesAccounts = mutableSetOf<TableInfo.Index>()
                    val infoAccounts = TableInfo("accounts", columnsAccounts, foreignKeysAccounts, indicesAccounts)
                    // read queries the live connection for the table's actual columns, foreign
                    // keys and indices.
                    val existingAccounts = read(connection, "accounts")
                    // Equality covers the name, columns, foreign keys and indices. For example, if
                    // the file held skinModelType as nullable while the entry above says notNull =
                    // true, the Column values differ and the method returns false.
                    if (!infoAccounts.equals(existingAccounts)) {
                        // The message names the table and its entity class, then prints the
                        // expected and found layouts one after the other so the difference can be
                        // seen.
                        return ValidationResult(
                            false,
                            "accounts(com.prinetec.zalithlauncher.game.account.Account).\n" +
                                " Expected:\n" + infoAccounts + "\n" +
                                " Found:\n" + existingAccounts,
                        )
                    }
                    // baseUrl alone is the primary key, so each server address has at most one
                    // row; register is the only nullable column.
                    val columnsServers =
                        mutableMapOf(
                            "baseUrl" to
                                TableInfo.Column(
                                    name = "baseUrl",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 1,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "serverName" to
                                TableInfo.Column(
                                    name = "serverName",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "register" to
                                TableInfo.Column(
                                    name = "register",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                        )
                    val foreignKeysServers = mutableSetOf<TableInfo.ForeignKey>()
                    val indicesServers = mutableSetOf<TableInfo.Index>()
                    val infoServers = TableInfo("servers", columnsServers, foreignKeysServers, indicesServers)
                    val existingServers = read(connection, "servers")
                    // Same check as for accounts, reached only after accounts matched.
                    if (!infoServers.equals(existingServers)) {
                        return ValidationResult(
                            false,
                            "servers(com.prinetec.zalithlauncher.game.account.auth_server.data.AuthServer).\n" +
                                " Expected:\n" + infoServers + "\n" +
                                " Found:\n" + existingServers,
                        )
                    }
                    // id alone is the primary key, and title and path are both required.
                    val columnsGamePaths =
                        mutableMapOf(
                            "id" to
                                TableInfo.Column(
                                    name = "id",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 1,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "title" to
                                TableInfo.Column(
                                    name = "title",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                            "path" to
                                TableInfo.Column(
                                    name = "path",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                ),
                        )
                    val foreignKeysGamePaths = mutableSetOf<TableInfo.ForeignKey>()
                    val indicesGamePaths = mutableSetOf<TableInfo.Index>()
                    val infoGamePaths = TableInfo("gamePaths", columnsGamePaths, foreignKeysGamePaths, indicesGamePaths)
                    val existingGamePaths = read(connection, "gamePaths")
                    // Last table checked, reached only after both accounts and servers matched.
                    if (!infoGamePaths.equals(existingGamePaths)) {
                        return ValidationResult(
                            false,
                            "gamePaths(com.prinetec.zalithlauncher.game.path.GamePath).\n" +
                                " Expected:\n" + infoGamePaths + "\n" +
                                " Found:\n" + existingGamePaths,
                        )
                    }
                    // Reached only when all three tables matched, so no message is attached.
                    return ValidationResult(true, null)
                }
            }
        return _openDelegate
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps are empty: no table is mapped to a shadow table and no view is declared, so
        // only the three named tables are watched.
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        // These names must match the tables created above. A write to a table missing from this
        // list would not notify observers.
        return InvalidationTracker(this, shadowTablesMap, viewTables, "accounts", "servers", "gamePaths")
    }

    override fun clearAllTables() {
        // Deletes the rows of all three tables in one call. The list must stay in step with the
        // created tables, or a newly added table would keep its rows.
        super.performClear(false, "accounts", "servers", "gamePaths")
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports needing, so the
     * required converters can be checked against those registered with the database.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
        buildMap {
            put(AccountDao::class, AccountDao_Impl.getRequiredConverters())
            put(AuthServerDao::class, AuthServerDao_Impl.getRequiredConverters())
            put(GamePathDao::class, GamePathDao_Impl.getRequiredConverters())
        }

    /**
     * No automatic migrations are declared, so no migration spec classes are required.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

    /**
     * An empty list means there are no automatic migration steps at schema version 1.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = emptyList()

    /**
     * Each DAO getter returns the lazily created instance, so every call gets the same object.
     */
    override fun accountDao(): AccountDao = _accountDao.value

    override fun authServerDao(): AuthServerDao = _authServerDao.value

    override fun gamePathDao(): GamePathDao = _gamePathDao.value
}
