/*
 * Every builder funnels into fields, which keeps argument order in a linked map and turns each
 * present value into a string. The public methods differ only in which keys they use and in their
 * order, so two builders with different names may send exactly the same form. The numbered helpers
 * give positional arguments the keys field1 to field5.
 */
package com.garrilix.common.network

/**
 * Builds the parameter maps of RequestManager's requests. Each builder names the fields it sends;
 * a null value is left out (a form cannot carry it). The user id goes as "uid", the field the
 * server reads the user from.
 */
object RequestParams {
    /**
     * Null values are skipped and the rest become strings in argument order: paged("news", 2,
     * null) gives {tag=news, page=2}, and a Boolean gives "true" or "false".
     */
    private fun fields(vararg pairs: Pair<String, Any?>): Map<String, String> =
        linkedMapOf<String, String>().apply { pairs.forEach { (key, value) -> if (value != null) put(key, value.toString()) } }

    /**
     * A null argument leaves a gap: two(null, "x") sends only field2=x.
     */
    private fun two(first: String?, second: String?) = fields("field1" to first, "field2" to second)

    private fun three(first: String?, second: String?, third: String?) =
        fields("field1" to first, "field2" to second, "field3" to third)

    private fun five(first: String?, second: String?, third: String?, fourth: String?, fifth: String?) =
        fields("field1" to first, "field2" to second, "field3" to third, "field4" to fourth, "field5" to fifth)

    /** Sent as the query of every request: whether the common parameters apply, whether a cached answer may serve. */
    @JvmStatic fun options(withCommonParams: Boolean, useCache: Boolean) =
        fields("common" to if (withCommonParams) 1 else 0, "cache" to if (useCache) 1 else 0)

    /**
     * A new empty map on each call; params with a null userId gives the same.
     */
    @JvmStatic fun emptyParams(): Map<String, String> = fields()
    @JvmStatic fun params(userId: String?) = fields("uid" to userId)
    @JvmStatic fun byKey(key: String?) = fields("key" to key)
    @JvmStatic fun byTag(tag: String?) = fields("tag" to tag)
    /**
     * single sends the same tag key as byTag.
     */
    @JvmStatic fun single(tag: String?) = fields("tag" to tag)
    @JvmStatic fun singleB(field: String?) = fields("field" to field)
    @JvmStatic fun byName(name: String?) = fields("name" to name)
    @JvmStatic fun byValue(value: String?) = fields("value" to value)
    @JvmStatic fun byLabel(label: String?) = fields("label" to label)
    @JvmStatic fun byCount(countKey: String?) = fields("count" to countKey)
    @JvmStatic fun byKeyword(keyword: String?) = fields("keyword" to keyword)
    @JvmStatic fun byIdValue(id: String?) = fields("id" to id)
    @JvmStatic fun byRef(refKey: String?) = fields("ref" to refKey)
    /**
     * userScoped, userScopedB and keyScoped send the same two keys; keyScoped only puts key first.
     */
    @JvmStatic fun userScoped(userId: String?, key: String?) = fields("uid" to userId, "key" to key)
    @JvmStatic fun userScopedB(userId: String?, key: String?) = fields("uid" to userId, "key" to key)
    @JvmStatic fun keyScoped(key: String?, userId: String?) = fields("key" to key, "uid" to userId)
    @JvmStatic fun userKey(userId: String?, value: String?) = fields("uid" to userId, "value" to value)
    @JvmStatic fun paged(tag: String?, page: Int, userId: String?) = fields("tag" to tag, "page" to page, "uid" to userId)
    @JvmStatic fun pairD(tag: String?, page: String?) = fields("tag" to tag, "page" to page)
    /**
     * A null flag leaves key alone in the form.
     */
    @JvmStatic fun flagged(key: String?, flag: Boolean?) = fields("key" to key, "flag" to flag)
    /**
     * withOne sends its email argument as field1, not under an email key; all of these send field1
     * and field2 alike.
     */
    @JvmStatic fun withOne(email: String?, one: String?) = two(email, one)
    @JvmStatic fun pair(field1: String?, field2: String?) = two(field1, field2)
    @JvmStatic fun pairC(field1: String?, field2: String?) = two(field1, field2)
    @JvmStatic fun pairE(field1: String?, field2: String?) = two(field1, field2)
    @JvmStatic fun pairF(field1: String?, field2: String?) = two(field1, field2)
    @JvmStatic fun pairG(field1: String?, field2: String?) = two(field1, field2)
    @JvmStatic fun pairI(field1: String?, field2: String?) = two(field1, field2)
    @JvmStatic fun pairJ(field1: String?, field2: String?) = two(field1, field2)
    @JvmStatic fun pairLogged(field1: String?, field2: String?) = two(field1, field2)
    @JvmStatic fun pairLoggedB(field1: String?, field2: String?) = two(field1, field2)
    /**
     * The same positional keys, field1 to field3.
     */
    @JvmStatic fun tripleB(field1: String?, field2: String?, field3: String?) = three(field1, field2, field3)
    @JvmStatic fun tripleC(field1: String?, field2: String?, field3: String?) = three(field1, field2, field3)
    @JvmStatic fun tripleD(field1: String?, field2: String?, field3: String?) = three(field1, field2, field3)

    /**
     * Unlike the other triples, these go under primary, secondary and title.
     */
    @JvmStatic fun tripleE(primaryField: String?, secondaryField: String?, titleField: String?) =
        fields("primary" to primaryField, "secondary" to secondaryField, "title" to titleField)

    /**
     * Named keys rather than positional ones; confirmPwd goes as a field of its own.
     */
    @JvmStatic fun withFive(name: String?, pwd: String?, confirmPwd: String?, nickname: String?, code: String?) =
        fields("name" to name, "pwd" to pwd, "confirmPwd" to confirmPwd, "nickname" to nickname, "code" to code)

    /**
     * Positional keys field1 to field5, with nulls left out.
     */
    @JvmStatic fun fiveExt(field1: String?, field2: String?, field3: String?, field4: String?, field5: String?) =
        five(field1, field2, field3, field4, field5)

    @JvmStatic fun fiveLogged(field1: String?, field2: String?, field3: String?, field4: String?, field5: String?) =
        five(field1, field2, field3, field4, field5)

    /**
     * Seven named keys in this order; any null one is left out.
     */
    @JvmStatic fun sevenFields(
        email: String?, password: String?, username: String?, name: String?, code: String?, nickname: String?, sign: String?
    ) = fields(
        "email" to email, "password" to password, "username" to username, "name" to name,
        "code" to code, "nickname" to nickname, "sign" to sign
    )
}
