// Part of the backend server stand-in: the home page's list of tool groups ("home/data"). The
// first group's tools show as grid tiles, the others as rows; scan type 108 is the "scan all"
// banner and scan type 0 a tile that opens nothing.
package com.garrilix.backend

object HomeRoutes {
    /** The tools' picture; a test may set none (null). */
    @Volatile
    var pic: String? = ""

    private fun tool(aiType: Int, name: String, hint: String) = mapOf(
        "ai_type" to aiType, "pic" to pic, "top_text" to name, "bottom_text" to hint,
        "unlock_num" to 2, "free_use_count" to 1, "ad_type" to 0
    )

    fun install(server: BackendServer) {
        server.onReset { pic = "" }
        server.route("home/data") {
            mapOf(
                "typeList" to listOf(
                    mapOf("typeTitle" to "热门识别", "list" to listOf(
                        tool(101, "文字识别", "拍照提取文字"), tool(104, "菜品识别", "识别菜品热量"),
                        tool(106, "植物识别", "识别花草树木"), tool(0, "更多工具", "敬请期待")
                    )),
                    mapOf("typeTitle" to "识物计数", "list" to listOf(
                        tool(108, "万物识别", "拍一拍识万物"), tool(201, "数豆子", "一键拍照计数")
                    ))
                )
            )
        }
    }
}
