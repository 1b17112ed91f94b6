package com.garrilix.common.bean

/** A request the server refused, with the message to show. */
class RequestFailModel(val errMsg: String?)

/** The server accepted a captcha verification: the withdraw goes on. */
class YiDunVerifyBean
