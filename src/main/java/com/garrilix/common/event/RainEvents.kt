/*
 * Holds event payloads for the red envelope rain, the pay bind and the withdraw videos.
 * PayBindEvent.result is Any?, so receivers check it by type. RewardVideoType's codes 3001 and
 * 3002 clash with none of the HomeEventCodes values.
 */
package com.garrilix.common.event

/** The user closed the red envelope rain. */
class RedEnvelopRainCloseEvent

/** A red envelope rain page ended; [withdrawn] when its red envelope was withdrawn. */
class RedEnvelopRainResultEvent(val withdrawn: Boolean)

/** PayBindDialog bound a pay account: [payType] 1 WeChat, 2 Alipay; [result] the WechatBean, 200 for Alipay, or the failure code. */
class PayBindEvent(val payType: Int, val result: Any?)

/** Reward videos of the withdraw page, with the ad code each plays under. */
enum class RewardVideoType(val code: Int) {
    WITHDRAW_TASK(3001),
    WITHDRAW_EXTRA(3002)
}
