// Part of the backend server stand-in: the scan tool's endpoints. The tool page's data, the free
// uses (info and the unlock a watched ad grants), a plain recognition that performs no real
// recognition (it answers a fixed result of the asked scan type, with the caller's image key), the
// weather of a place and the saved scan records (save, delete, list, image).
package com.garrilix.backend

import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

object ScanRoutes {
    /** Free uses granted by one unlock. */
    const val UNLOCK_USES = 3

    /** A user's free-use state, as "free/info" answers it; a test may change it (freeNum null: no count). */
    class FreeUse {
        var freeNum: Int? = 3
        var seconds = 600
        var type = 0
        var isShow = true
        var flag = true
        var isShowSignIn = true
        var isShowPayWeb = false
        var text = ""
        /** Until when free/info has counted the offer's seconds down (ms; 0 before the first free/info). */
        @Transient var countedUntil = 0L
    }

    /** A saved record: the result as the app sent it (JSON), its type and its image. */
    class Record(val id: String, val uid: String, val type: Int, val model: String, val image: ByteArray?)

    private val freeUses = ConcurrentHashMap<String, FreeUse>()
    val records: MutableList<Record> = java.util.concurrent.CopyOnWriteArrayList()
    private val nextId = AtomicInteger(1)

    /** The tools of the tool page; a test may change them (each a map of MyList fields). */
    val tools: MutableList<MutableMap<String, Any?>> = mutableListOf()

    fun free(uid: String = CommonRoutes.DEFAULT_UID): FreeUse = freeUses.getOrPut(uid) { FreeUse() }

    private fun tool(id: Int, name: String, flag: String = "1") = mutableMapOf<String, Any?>(
        "id" to id, "scanType" to id, "flag" to flag, "mode" to 1, "top_text" to name,
        "bottom_text" to "拍照识别", "needsAd" to 0, "adType" to 0, "unlockType" to 2, "perChapin" to 2, "type" to 2, "freeNum" to 1
    )

    private fun defaultTools() = mutableListOf(
        tool(101, "文字识别"), tool(102, "扫码识别"), tool(104, "菜品识别"), tool(105, "地标识别"),
        tool(106, "植物识别"), tool(107, "动物识别"), tool(108, "万物识别"), tool(201, "数豆子"),
        tool(202, "数签子"), tool(203, "钢筋计数").apply { put("needsAd", 1); put("adType", 2) },
        tool(402, "智能测距", "0"), tool(501, "拍照测温", "0")
    )

    fun install(server: BackendServer) {
        server.onReset {
            freeUses.clear()
            records.clear()
            tools.clear()
            tools += defaultTools()
        }
        server.route("scan/main") {
            val base = BackendServer.start()
            mapOf(
                "types" to listOf(mapOf("list" to tools, "name" to "识图")),
                "sections" to (1..3).map { mapOf("title" to "识图百科$it", "pic" to "", "url" to "${base}scan/wiki?id=$it") },
                "title" to "${base}scan/more", "subtitle" to "", "hasMore" to 1,
                "buttonText" to "${base}scan/service", "showButton" to 1, "activistUrl" to "", "iconUrl" to ""
            )
        }
        server.route("free/info") { request ->
            free(CommonRoutes.user(request).uid).apply {
                // The offer counts down from its first answer on, in whole seconds.
                if (countedUntil == 0L) countedUntil = System.currentTimeMillis()
                val elapsed = (System.currentTimeMillis() - countedUntil) / 1000
                seconds = (seconds - elapsed).toInt().coerceAtLeast(0)
                countedUntil += elapsed * 1000
            }
        }
        server.route("free/unlock") { request ->
            val state = free(CommonRoutes.user(request).uid)
            state.freeNum = state.freeNum?.plus(UNLOCK_USES)
            mapOf("freeNum" to state.freeNum)
        }
        server.route("scan/recognize") { request ->
            val state = free(CommonRoutes.user(request).uid)
            state.freeNum = state.freeNum?.minus(1)?.coerceAtLeast(0)
            recognize(request.int("scanType"), request.param("imageKey"))
        }
        server.route("scan/weather") { request -> weather(request.param("lonLat"), request.param("adCode")) }
        server.route("scan/record/save") { request ->
            val image = request.param("image").takeIf { it.isNotEmpty() }?.let { Base64.getDecoder().decode(it) }
            val record = Record(nextId.getAndIncrement().toString(), CommonRoutes.user(request).uid, request.int("type"), request.param("model"), image)
            records += record
            mapOf("id" to record.id)
        }
        server.route("scan/record/delete") { request ->
            val record = records.firstOrNull { it.id == request.param("id") && it.uid == CommonRoutes.user(request).uid }
                ?: throw BackendServer.Failure(404, "记录不存在")
            records.remove(record)
            mapOf("id" to record.id)
        }
        server.route("scan/record/list") { request ->
            val uid = CommonRoutes.user(request).uid
            records.filter { it.uid == uid }.reversed().map { record ->
                @Suppress("UNCHECKED_CAST")
                val model = com.google.gson.Gson().fromJson(record.model, Map::class.java) as Map<String, Any?>
                model + mapOf("id" to record.id, "imageKey" to (if (record.image != null) "scan/record/image?id=${record.id}" else null))
            }
        }
        server.route("scan/record/image") { request ->
            records.firstOrNull { it.id == request.param("id") }?.image ?: throw BackendServer.Failure(404, "图片不存在")
        }
    }

    private fun item(name: String, confidence: String, calorie: String? = null) =
        mapOf("name" to name, "confidence" to confidence, "calorie" to calorie)

    /** A fixed answer per scan type, carrying the caller's image key. */
    private fun recognize(scanType: Int, imageKey: String): Map<String, Any?> {
        val result: Map<String, Any?> = when (scanType) {
            101 -> mapOf("text" to "", "items" to listOf(mapOf("text" to "春眠不觉晓"), mapOf("text" to "处处闻啼鸟")))
            102 -> mapOf("text" to "https://garrilix.example/qr")
            104 -> mapOf("text" to "红烧肉", "items" to listOf(item("红烧肉", "95%", "350千卡/100克"), item("东坡肉", "3%", "380千卡/100克")))
            105 -> mapOf("text" to "黄鹤楼", "title" to "黄鹤楼", "description" to "位于湖北省武汉市的名楼")
            106 -> mapOf("text" to "月季", "items" to listOf(item("月季", "92%"), item("玫瑰", "6%")))
            107 -> mapOf("text" to "橘猫", "items" to listOf(item("橘猫", "90%"), item("狸花猫", "8%")))
            108 -> mapOf("text" to "水杯", "items" to listOf(item("水杯", "88%"), item("茶杯", "10%")))
            201, 202, 203 -> mapOf("text" to "计数", "items" to (0 until 5).map { index ->
                mapOf("location" to mapOf("latitude" to 4 + index * 12, "longitude" to 4, "altitude" to 8, "timestamp" to 8))
            })
            else -> throw BackendServer.Failure(400, "不支持的识别类型")
        }
        return result + mapOf("type" to scanType, "imageKey" to imageKey)
    }

    /** The weather of a place, made from its coordinates ("lon,lat") and district code. */
    private fun weather(lonLat: String, adCode: String): Map<String, Any?> {
        val latitude = lonLat.split(',').getOrNull(1)?.trim()?.toDoubleOrNull() ?: 30.0
        val temperature = (30 - abs(latitude) / 3).toInt()
        fun entry(type: Int, name: String, value: String, unit: String = "", subValue: String = "", description: String = "") =
            mapOf("type" to type, "name" to name, "value" to value, "unit" to unit, "subValue" to subValue, "description" to description, "spanSize" to 1)
        return mapOf(
            "title" to "地区$adCode",
            "list" to listOf(
                entry(1, "温度", "$temperature", "℃", "${temperature + 2}"),
                entry(2, "天气", "多云", description = "多云转晴"),
                entry(3, "湿度", "65%", subValue = "65"),
                entry(4, "风向", "东南风", subValue = "3级"),
                entry(5, "气压", "1012", description = "气压(hPa)"),
                entry(6, "能见度", "12000"),
                entry(7, "空气质量", "优", subValue = "AQI 35")
            )
        )
    }
}
