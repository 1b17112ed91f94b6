// Part of the backend server stand-in: the endpoints of unnamed.RequestManager (ApiService under
// "api/", AccountApi under "account/"). A submit or post stores its fields as a record; a fetch
// answers the records whose fields hold every value it asks for (ten a page when it names a page).
package com.garrilix.backend

import java.util.concurrent.CopyOnWriteArrayList

object RequestRoutes {
    private const val PAGE_SIZE = 10

    /** The fields the query carries for every request (RequestParams.options), not part of a record. */
    private val optionKeys = setOf("common", "cache")

    private val apiPaths = """submitFiveFields fetchUserScoped fetchByCode fetchUserFlagged fetchDefaultB fetchDefaultD
        fetchPagedByUser fetchUserDefaultE fetchDefaultF fetchByLabel fetchUserDefaultI fetchDefaultJ submitUserString
        postPairLogged fetchDefaultAh fetchDefaultK fetchPairB fetchByTag fetchUserDefaultL postDefaultLogged
        submitFiveFieldsAlt postDefaultLoggedAlt submitPairD fetchDefaultN fetchUserScopedB fetchDefaultP
        submitFiveFieldsLogged fetchDefaultQ fetchDefaultR postPairLoggedB fetchUserDefaultS fetchByHash fetchByKeyword
        fetchUserDefaultU fetchUserDefaultW fetchByIdValue submitFiveFieldsExt postSingleLogged fetchUserDefaultAc
        fetchUserScopedC fetchDefaultAe postSingleLoggedB fetchUserDefaultAf fetchDefaultAg fetchByRef"""

    private val accountPaths = """requestByKey fetchDefaultA fetchDefaultC submitPairA fetchDefaultG fetchByName
        fetchDefaultH fetchByValue submitTripleB fetchByCount submitTripleC submitPairC fetchDefaultM fetchDefaultO
        submitPairE submitPairF fetchDefaultT submitTripleD fetchDefaultV submitTripleE submitSevenFields fetchDefaultX
        submitFlagged fetchDefaultY submitPairG fetchDefaultZ fetchDefaultAa submitPairH fetchDefaultAb submitPairI
        fetchDefaultAd"""

    /** Stored submissions, oldest first: the endpoint's name under "path", an "id", and the fields sent. */
    val records: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    fun install(server: BackendServer) {
        server.onReset { records.clear() }
        listOf("api" to apiPaths, "account" to accountPaths).forEach { (prefix, names) ->
            names.split(Regex("\\s+")).filter { it.isNotEmpty() }.forEach { name ->
                val store = name.startsWith("submit") || name.startsWith("post")
                server.route("$prefix/$name") { request -> if (store) store(name, request) else fetch(request) }
            }
        }
    }

    private fun fieldsOf(request: BackendServer.Request) = request.params.filterKeys { it !in optionKeys }

    private fun store(name: String, request: BackendServer.Request): Map<String, String> {
        val fields = fieldsOf(request)
        fields.entries.firstOrNull { it.value.isBlank() }?.let { throw BackendServer.Failure(400, "${it.key} is empty") }
        val record = linkedMapOf("path" to name, "id" to (records.size + 1).toString()) + fields
        records += record
        return record
    }

    private fun fetch(request: BackendServer.Request): List<Map<String, String>> {
        val query = fieldsOf(request)
        val matches = records.filter { record -> query.all { (key, value) -> key == "page" || record[key] == value } }
        val page = query["page"]?.toIntOrNull() ?: return matches
        return matches.drop((page - 1).coerceAtLeast(0) * PAGE_SIZE).take(PAGE_SIZE)
    }
}
