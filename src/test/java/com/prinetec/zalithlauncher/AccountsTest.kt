/*
 * Robolectric UI tests that drive MainActivity through a Compose rule, covering local accounts,
 * auth-server login, roles, refresh and delete, capes and local skins. They also test the
 * AppDatabase DAOs, the signed responses of OfflineYggdrasilServer and the multiplayer node list.
 * Most tests begin with openAccounts and then act through the UI. Others set up accounts by
 * calling AccountsManager inside runBlocking and then check the UI or a server. The auth tests add
 * the URL of the server held by standInRule.
 */
package com.prinetec.zalithlauncher

import java.io.File
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onAllNodesWithText
import android.net.Uri
import android.graphics.Color
import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.content.Intent
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.prinetec.zalithlauncher.database.AppDatabase
import com.prinetec.zalithlauncher.game.account.Account
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.account.auth_server.data.AuthServer
import com.prinetec.zalithlauncher.game.account.offline.OfflineYggdrasilServer
import com.prinetec.zalithlauncher.game.account.wardrobe.SkinModelType
import com.prinetec.zalithlauncher.game.path.GamePath
import com.prinetec.zalithlauncher.stubs.authServerUrl
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val standInRule = StandInRule()

    private val standIn get() = standInRule.server

    /**
     * Requires that no account exists yet, since the launcher must show that label before the
     * accounts page can be opened.
     */
    private fun openAccounts() {
        rule.waitForText("No account", substring = false)
        rule.onNodeWithText("No account").performClick()
        rule.waitForText("Create local account")
    }

    @Test
    fun aLocalAccountIsCreatedWithItsUuidAndBecomesCurrent() {
        openAccounts()
        // A one-letter name must be flagged as invalid before the valid name replaces it.
        rule.onNodeWithText("Username").performTextInput("a")
        rule.onNodeWithText("Invalid player name").assertExists()
        rule.onNodeWithText("a").performTextReplacement("Steve_1")
        // The expected UUID comes from AccountsManager.offlineUUID for the same name, so the
        // dialog's preview must match that function's output.
        val uuid = AccountsManager.offlineUUID("Steve_1")
        rule.onNodeWithText(": $uuid").assertExists()
        // Copying writes the UUID to the system clipboard, which the test reads back through
        // ClipboardManager.
        rule.onNodeWithContentDescription("Copy UUID").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(uuid, clipboard.primaryClip!!.getItemAt(0).text)
        rule.onNodeWithText("Create local account").performClick()
        rule.waitForText("Steve_1")
        rule.runOnIdle { assertEquals("Steve_1", AccountsManager.currentAccount.value!!.username) }
        rule.onNodeWithText("Slim (Alex)").performClick()
        // The model change is saved asynchronously, so the test polls the current account for up
        // to 5 s.
        rule.waitUntil(5_000) { AccountsManager.currentAccount.value?.skinModelType == SkinModelType.ALEX }
        // Back on the launcher screen, the current account's name must be shown.
        rule.onNodeWithContentDescription("Launcher").performClick()
        rule.onNodeWithText("Steve_1").assertExists()
    }

    @Test
    fun authServerLoginRolesRefreshAndErrors() {
        openAccounts()
        // Adding the server by URL must make its display name appear.
        rule.onNodeWithText("Server URL").performTextInput(standIn.authServerUrl)
        rule.onNodeWithText("Add server").performClick()
        rule.waitForText("Stand-in Auth")

        rule.onNodeWithText("Email").performTextInput("alex@example.org")
        rule.onNodeWithText("Password").performTextInput("wrong")
        rule.onNodeWithText("Log in").performScrollTo().performClick()
        // A wrong password must first produce this error text; only then is the right password
        // tried.
        rule.waitForText("Invalid credentials. Invalid username or password.")

        rule.onNodeWithText("Password").performTextReplacement("secret")
        rule.onNodeWithText("Log in").performScrollTo().performClick()
        rule.waitForText("Alex")
        val alex = AccountsManager.accounts.value.first { it.username == "Alex" }
        // For an auth-server account, accountType holds the server's display name rather than a
        // fixed type constant.
        assertEquals("Stand-in Auth", alex.accountType)

        // This login's identity has several roles, so a role picker appears, and the chosen role
        // becomes a new account.
        rule.onNodeWithText("alex@example.org").performTextReplacement("twins@example.org")
        rule.onNodeWithText("Password").performTextInput("secret")
        rule.onNodeWithText("Log in").performScrollTo().performClick()
        rule.waitForText("Choose a role")
        rule.onNodeWithText("Ben").performScrollTo().performClick()
        rule.waitUntil(10_000) { AccountsManager.accounts.value.any { it.username == "Ben" } }

        // The refresh on the first row must change the token of the account that logged in first,
        // so rows are expected in the order they were added.
        rule.onAllNodesWithContentDescription("Refresh")[0].performClick()
        rule.waitUntil(10_000) { AccountsManager.accounts.value.first { it.username == "Alex" }.accessToken != alex.accessToken }

        // Deleting asks for confirmation, and the first row is again expected to be the account
        // removed.
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(10_000) { AccountsManager.accounts.value.none { it.username == "Alex" } }
    }

    @Test
    fun capesShowTheirFrontFaceAndAreWornOrTakenOff() {
        openAccounts()
        // Logs in directly through AccountsManager, so the test starts with exactly one account;
        // single() fails otherwise.
        val alex = runBlocking {
            AccountsManager.addAuthServer(standIn.authServerUrl)
            AccountsManager.login(AccountsManager.authServers.value.single(), "alex@example.org", "secret")
            AccountsManager.accounts.value.single()
        }
        // Queries the server on every call and keeps the aliases whose state is ACTIVE, so the
        // checks follow the server's view rather than the UI's.
        fun active() = runBlocking { AccountsManager.fetchCapes(alex) }.filter { it.state == "ACTIVE" }.map { it.alias }
        rule.onNodeWithText("Change cape").performClick()
        rule.waitForText("Vanilla")
        // Each cape is drawn as an image whose content description is its alias.
        rule.onNodeWithContentDescription("Migrator").assertExists()
        rule.onNodeWithText("Vanilla").performClick()
        rule.waitUntil(10_000) { active() == listOf("Vanilla") }
        rule.onNodeWithText("No cape").performClick()
        rule.waitUntil(10_000) { active().isEmpty() }
    }

    @Test
    fun daosReadBackWhatTheyWroteIntoTheSchemaTables() = runBlocking {
        val database = AppDatabase.getInstance(ApplicationProvider.getApplicationContext())
        val account = Account(uniqueUUID = "u1", username = "Zed", otherBaseUrl = null, skinModelType = SkinModelType.ALEX)
        database.accountDao().saveAccount(account)
        // Saving again with the same uniqueUUID replaces the row, so only the renamed copy
        // remains.
        database.accountDao().saveAccount(account.copy(username = "Zee"))
        assertEquals(listOf(account.copy(username = "Zee")), database.accountDao().getAllAccounts().filter { it.uniqueUUID == "u1" })
        database.authServerDao().saveServer(AuthServer("https://a.example", "A", null))
        assertEquals(AuthServer("https://a.example", "A", null), database.authServerDao().getServer("https://a.example"))
        database.authServerDao().deleteServer(AuthServer("https://a.example", "A"))
        assertNull(database.authServerDao().getServer("https://a.example"))
        database.gamePathDao().savePath(GamePath("p1", "P", "/p"))
        assertTrue(GamePath("p1", "P", "/p") in database.gamePathDao().getAllPaths())
        database.gamePathDao().deletePath(GamePath("p1", "P", "/p"))
        assertTrue(database.gamePathDao().getAllPaths().none { it.id == "p1" })
    }

    @Test
    fun offlineServerSignsProfilesOfLocalAccounts() = runBlocking {
        // A local account's profileId is its offline UUID, which the server must report back as
        // id.
        val steve = Account(uniqueUUID = "s", username = "Steve", profileId = AccountsManager.offlineUUID("Steve"), accountType = AccountsManager.TYPE_LOCAL)
        val server = OfflineYggdrasilServer(listOf(steve))
        // start returns the base URL that the paths below are appended to. stop runs in finally,
        // so the server shuts down even when an assertion fails.
        val base = server.start()
        try {
            fun get(path: String) = (URL(base + path).openConnection() as HttpURLConnection)
            val root = Json.parseToJsonElement(get("/").inputStream.reader().readText()).jsonObject
            val pem = root["signaturePublickey"]!!.jsonPrimitive.content
            // The root document publishes a PEM public key. Its header and footer lines are
            // dropped, and the base64 body is decoded into an X.509 RSA key.
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getMimeDecoder().decode(pem.lines().filter { !it.startsWith("-----") }.joinToString(""))))

            val joined = Json.parseToJsonElement(get("/sessionserver/session/minecraft/hasJoined?username=Steve&serverId=x").inputStream.reader().readText()).jsonObject
            assertEquals(steve.profileId, joined["id"]!!.jsonPrimitive.content)
            val textures = joined["properties"]!!.jsonArray[0].jsonObject
            // The textures property must carry a SHA1withRSA signature over its value string,
            // verified with the published key.
            val verifier = Signature.getInstance("SHA1withRSA").apply { initVerify(key); update(textures["value"]!!.jsonPrimitive.content.toByteArray()) }
            assertTrue(verifier.verify(Base64.getDecoder().decode(textures["signature"]!!.jsonPrimitive.content)))
            // An unknown player name gets status 204.
            assertEquals(204, get("/sessionserver/session/minecraft/hasJoined?username=Nobody&serverId=x").responseCode)

            // A bulk lookup of two names returns one profile, since only one of them is a known
            // local account.
            val post = get("/api/profiles/minecraft").apply { requestMethod = "POST"; doOutput = true; outputStream.write("[\"Steve\",\"Nobody\"]".toByteArray()) }
            assertEquals(1, Json.parseToJsonElement(post.inputStream.reader().readText()).jsonArray.size)
            assertEquals(200, get("/sessionserver/session/minecraft/profile/${steve.profileId}").responseCode)
        } finally {
            server.stop()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun localSkinsArePickedCheckedReplacedAndServedWithTheirModel() {
        openAccounts()
        runBlocking {
            // Adds two local accounts directly, and only the first gets the slim model.
            AccountsManager.addLocalAccount("Alex")
            AccountsManager.addLocalAccount("Steve")
            AccountsManager.setSkinModel(AccountsManager.accounts.value.first { it.username == "Alex" }, SkinModelType.ALEX)
        }
        // Each account row has its own change-skin button, found by index: row 0 is the first
        // account added, row 1 the second.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Change skin").fetchSemanticsNodes().size == 2 }
        // Writes a solid-colour PNG of the given size into the cache. It then answers the
        // activity's next for-result intent through Robolectric's shadow with RESULT_OK and the
        // file's Uri, as if the user had picked it.
        fun pick(row: Int, width: Int, height: Int, color: Int) {
            val file = File(rule.activity.cacheDir, "skin-$row-$width-$height-$color.png")
            file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            rule.onAllNodesWithText("Change skin")[row].performClick()
            val shadow = shadowOf(rule.activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            rule.waitForIdle()
        }
        // A 32×32 image is refused with the size error. The later picks use the accepted 64×32 and
        // 64×64 sizes, and the green pick replaces the red one.
        pick(1, 32, 32, Color.RED)
        rule.waitForText("The skin must be a 64×64 or 64×32 PNG image")
        pick(0, 64, 32, Color.BLUE)
        pick(1, 64, 64, Color.RED)
        pick(1, 64, 64, Color.GREEN)
        // Destructuring assumes the accounts are listed in the order they were added. The wait
        // continues until both skin files are written.
        val (alex, steve) = AccountsManager.accounts.value
        waitWithLooper { AccountsManager.skinFile(alex).isFile && AccountsManager.skinFile(steve).isFile }

        // One server started for local accounts serves both profiles, and stop runs in finally.
        val server = runBlocking { OfflineYggdrasilServer.startForLocalAccounts() }
        try {
            listOf(alex to Color.BLUE, steve to Color.GREEN).forEach { (account, color) ->
                val profile = Json.parseToJsonElement(URL("${server.url}/sessionserver/session/minecraft/profile/${account.profileId}").readText()).jsonObject
                val value = profile["properties"]!!.jsonArray[0].jsonObject["value"]!!.jsonPrimitive.content
                // The property value is base64 JSON. Its textures.SKIN entry carries the skin URL,
                // plus a slim model in metadata only for the slim account.
                val skin = Json.parseToJsonElement(String(Base64.getDecoder().decode(value))).jsonObject["textures"]!!.jsonObject["SKIN"]!!.jsonObject
                assertEquals(account == alex, skin["metadata"]?.jsonObject?.get("model")?.jsonPrimitive?.content == "slim")
                val png = URL(skin["url"]!!.jsonPrimitive.content).readBytes()
                // The pixel at (8, 8) must have the colour last picked for that account, which
                // shows that the replacement is what gets served.
                assertEquals(color, BitmapFactory.decodeByteArray(png, 0, png.size).getPixel(8, 8))
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun multiplayerListsOnlyValidNodes() {
        rule.onNodeWithContentDescription("Multiplayer").performClick()
        rule.waitForText("node-eu")
        rule.onNodeWithText("EU").assertExists()
        rule.onNodeWithText("NA").assertExists()
        assertTrue(rule.onAllNodes(hasText("AS")).fetchSemanticsNodes().isEmpty())
        assertTrue(rule.onAllNodes(hasText("US")).fetchSemanticsNodes().isEmpty())
        assertNotEquals(0, rule.onAllNodes(hasText("https://node-na.stand-in.example")).fetchSemanticsNodes().size)
    }
}
