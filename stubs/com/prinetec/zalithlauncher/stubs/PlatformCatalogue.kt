/*
 * The stand-in's CurseForge and Modrinth: a small catalogue of projects with their files, served
 * through the search, project, file list and file download paths the launcher calls.
 */
package com.prinetec.zalithlauncher.stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** A project of the catalogue; [platform] is "curseforge" or "modrinth" */
data class CatalogueProject(
    val platform: String,
    val id: String,
    val slug: String,
    val title: String,
    val type: String,
    val fileName: String,
    val fileBytes: ByteArray,
    val gameVersion: String = "1.20.1",
    val requires: List<String> = emptyList()
)

private val curseForgeClasses = mapOf("mod" to 6, "modpack" to 4471, "resourcepack" to 12, "saves" to 17, "shader" to 6552)

internal fun StandInServer.addPlatforms() {
    val world = jar("SkyBlock/level.dat" to byteArrayOf(10, 0, 0), "SkyBlock/region/r.0.0.mca" to ByteArray(16))
    val curseForgePack = jar(
        "manifest.json" to """{"name":"Tiny Pack","minecraft":{"version":"1.20.1","modLoaders":[{"id":"forge-47.2.0","primary":true}]},"files":[{"projectID":238222,"fileID":2382220}],"overrides":"overrides"}""".toByteArray(),
        "overrides/config/tiny.toml" to "tiny = true".toByteArray()
    )
    val modrinthPack = jar(
        "modrinth.index.json" to """{"name":"Fabulous Pack","dependencies":{"minecraft":"1.20.1","fabric-loader":"0.16.9"},"files":[{"path":"mods/sodium.jar","downloads":["$baseUrl/cdn.modrinth.com/data/AANobbMI/versions/1/sodium.jar"]}]}""".toByteArray(),
        "overrides/options.txt" to "fov:90".toByteArray()
    )
    val projects = listOf(
        CatalogueProject("curseforge", "238222", "jei", "Just Enough Items", "mod", "jei-1.20.1.jar", jar("jei.txt" to "jei".toByteArray())),
        CatalogueProject("curseforge", "419699", "architectury-api", "Architectury API", "mod", "architectury.jar", jar("a.txt" to "a".toByteArray())),
        CatalogueProject("curseforge", "245755", "waystones", "Waystones", "mod", "waystones.jar", jar("w.txt" to "w".toByteArray()), requires = listOf("419699")),
        CatalogueProject("curseforge", "236821", "faithful-32x", "Faithful 32x", "resourcepack", "Faithful.zip", jar("pack.mcmeta" to "{}".toByteArray())),
        CatalogueProject("curseforge", "627557", "complementary", "Complementary Shaders", "shader", "Complementary.zip", jar("shaders/a.fsh" to "x".toByteArray())),
        CatalogueProject("curseforge", "263006", "skyblock", "SkyBlock", "saves", "SkyBlock.zip", world),
        CatalogueProject("curseforge", "900001", "tiny-pack", "Tiny Pack", "modpack", "tiny-pack.zip", curseForgePack),
        CatalogueProject("modrinth", "AANobbMI", "sodium", "Sodium", "mod", "sodium.jar", jar("s.txt" to "s".toByteArray())),
        CatalogueProject("modrinth", "YL57xq9U", "iris", "Iris Shaders", "mod", "iris.jar", jar("i.txt" to "i".toByteArray()), requires = listOf("AANobbMI")),
        CatalogueProject("modrinth", "FAB0PACK", "fabulous-pack", "Fabulous Pack", "modpack", "fabulous.mrpack", modrinthPack)
    ) + (1..25).map { CatalogueProject("curseforge", "${800000 + it}", "example-mod-$it", "Example Mod $it", "mod", "example-$it.jar", jar("e.txt" to "$it".toByteArray())) }

    fun curseForgeMod(p: CatalogueProject): JsonObject = buildJsonObject {
        put("id", p.id.toInt()); put("name", p.title); put("slug", p.slug); put("summary", "${p.title}, a ${p.type} for ${p.gameVersion}")
        put("classId", curseForgeClasses.getValue(p.type)); put("downloadCount", 1000)
    }
    fun curseForgeFile(p: CatalogueProject): JsonObject = buildJsonObject {
        put("id", p.id.toInt() * 10); put("displayName", "${p.title} 1.0"); put("fileName", p.fileName)
        put("downloadUrl", "$baseUrl/edge.forgecdn.net/files/${p.id}/${p.fileName}")
        putJsonArray("gameVersions") { add(kotlinx.serialization.json.JsonPrimitive(p.gameVersion)) }
        putJsonArray("hashes") { add(buildJsonObject { put("value", sha1(p.fileBytes)); put("algo", 1) }) }
        putJsonArray("dependencies") { p.requires.forEach { add(buildJsonObject { put("modId", it.toInt()); put("relationType", 3) }) } }
    }
    fun modrinthProject(p: CatalogueProject): JsonObject = buildJsonObject {
        put("id", p.id); put("project_id", p.id); put("slug", p.slug); put("title", p.title); put("project_type", p.type)
        put("description", "${p.title}, a ${p.type} for ${p.gameVersion}"); put("downloads", 1000)
    }

    projects.forEach { p ->
        if (p.platform == "curseforge") {
            files["/edge.forgecdn.net/files/${p.id}/${p.fileName}"] = p.fileBytes
            json["/api.curseforge.com/v1/mods/${p.id}"] = { buildJsonObject { put("data", curseForgeMod(p)) } }
            json["/api.curseforge.com/v1/mods/${p.id}/files/${p.id.toInt() * 10}"] = { buildJsonObject { put("data", curseForgeFile(p)) } }
            // Every query parameter but index is ignored, so gameVersion or modLoaderType filter
            // nothing, and pageSize is always reported as 50 whatever was asked.
            json["/api.curseforge.com/v1/mods/${p.id}/files"] = { call ->
                val index = call.request.queryParameters["index"]?.toInt() ?: 0
                val all = listOf(curseForgeFile(p)).drop(index)
                buildJsonObject {
                    put("data", kotlinx.serialization.json.JsonArray(all))
                    putJsonObject("pagination") { put("index", index); put("pageSize", 50); put("resultCount", all.size); put("totalCount", 1) }
                }
            }
        } else {
            files["/cdn.modrinth.com/data/${p.id}/versions/1/${p.fileName}"] = p.fileBytes
            // the version a file belongs to, looked up by the file's SHA-1
            json["/api.modrinth.com/v2/version_file/${sha1(p.fileBytes)}"] = {
                buildJsonObject {
                    put("project_id", p.id); put("version_number", "1.0")
                    putJsonArray("files") {
                        add(buildJsonObject { put("url", "$baseUrl/cdn.modrinth.com/data/${p.id}/versions/1/${p.fileName}"); putJsonObject("hashes") { put("sha1", sha1(p.fileBytes)) } })
                    }
                }
            }
            listOf(p.id, p.slug).forEach { idOrSlug ->
                json["/api.modrinth.com/v2/project/$idOrSlug"] = { modrinthProject(p) }
                // The game_versions and loaders filters are ignored, so the single version is
                // listed for any query.
                json["/api.modrinth.com/v2/project/$idOrSlug/version"] = {
                    buildJsonArray {
                        add(buildJsonObject {
                            put("name", "${p.title} 1.0"); put("version_number", "1.0")
                            putJsonArray("game_versions") { add(kotlinx.serialization.json.JsonPrimitive(p.gameVersion)) }
                            putJsonArray("files") {
                                add(buildJsonObject {
                                    put("url", "$baseUrl/cdn.modrinth.com/data/${p.id}/versions/1/${p.fileName}"); put("filename", p.fileName); put("primary", true)
                                    putJsonObject("hashes") { put("sha1", sha1(p.fileBytes)) }
                                })
                            }
                            putJsonArray("dependencies") { p.requires.forEach { add(buildJsonObject { put("project_id", it); put("dependency_type", "required") }) } }
                        })
                    }
                }
            }
        }
    }

    fun matches(p: CatalogueProject, query: String) = query.isBlank() || p.title.contains(query, true) || p.slug.contains(query, true)
    /**
     * Only classId, searchFilter, index and pageSize are read: game version, loader and sort
     * fields are ignored, a missing classId matches nothing instead of every class as on
     * CurseForge, and pageSize has no upper limit of 50.
     */
    json["/api.curseforge.com/v1/mods/search"] = { call ->
        val parameters = call.request.queryParameters
        val classId = parameters["classId"]?.toInt()
        val index = parameters["index"]?.toInt() ?: 0
        val pageSize = parameters["pageSize"]?.toInt() ?: 50
        val found = projects.filter { it.platform == "curseforge" && curseForgeClasses[it.type] == classId && matches(it, parameters["searchFilter"].orEmpty()) }
        val page = found.drop(index).take(pageSize)
        buildJsonObject {
            put("data", kotlinx.serialization.json.JsonArray(page.map(::curseForgeMod)))
            putJsonObject("pagination") { put("index", index); put("pageSize", pageSize); put("resultCount", page.size); put("totalCount", found.size) }
        }
    }
    /**
     * Of the facets only project_type is read; without it nothing matches, whereas Modrinth then
     * searches every type, and limit has no cap.
     */
    json["/api.modrinth.com/v2/search"] = { call ->
        val parameters = call.request.queryParameters
        val type = Regex("project_type:(\\w+)").find(parameters["facets"].orEmpty())?.groupValues?.get(1)
        val offset = parameters["offset"]?.toInt() ?: 0
        val limit = parameters["limit"]?.toInt() ?: 10
        val found = projects.filter { it.platform == "modrinth" && it.type == type && matches(it, parameters["query"].orEmpty()) }
        buildJsonObject {
            put("hits", kotlinx.serialization.json.JsonArray(found.drop(offset).take(limit).map(::modrinthProject)))
            put("offset", offset); put("limit", limit); put("total_hits", found.size)
        }
    }
}
