/*
 * Defines the red envelope rain's dialogs as PlainDialog subclasses that differ only in title,
 * message and buttons. Each button is a label paired with an Int, the value the (Int) -> Unit
 * callbacks act on. Dialogs that take a () -> Unit callback wrap it in a lambda that ignores the
 * Int, so any button just calls it. Amounts and counts arrive already as text or numbers and go
 * straight into the strings, and payName turns a pay type into the account name.
 */
package com.garrilix.jxjb.ui.dialog

import android.app.Activity
import com.garrilix.common.dialog.PlainDialog

/**
 * Only 1 gives the WeChat name; every other value, 0 included, gives the Alipay name.
 */
private fun payName(payType: Int) = if (payType == 1) "微信" else "支付宝"

/** The red balance reached 100 yuan: every rain is done. */
class BaiMoneyOverDialog(activity: Activity, callback: () -> Unit) :
    PlainDialog(activity, "恭喜集满100元", "本期红包雨已全部完成", listOf("知道了" to 1), { callback() })

/** The activity is over: 0 back to home, 1 on to the sign-in red envelope. */
class RedActivityFinishDialog(activity: Activity, callback: (Int) -> Unit) :
    PlainDialog(activity, "活动已结束", "本期红包雨活动已结束", listOf("回首页" to 0, "领签到红包" to 1), callback)

/** Today's chances are used up: 0 back to home, 1 on to the sign-in red envelope. */
class RedCountConsumeFinishDialog(activity: Activity, callback: (Int) -> Unit) :
    PlainDialog(activity, "次数已用完", "今日红包雨次数已用完，明天再来", listOf("回首页" to 0, "领签到红包" to 1), callback)

/** Confirms where the red envelope goes ([payType]); reports it. */
class RedEnvelopRainCheckDialog(activity: Activity, payType: Int, callback: (Int) -> Unit) :
    PlainDialog(activity, "红包已领取", "红包将提现到${payName(payType)}", listOf("好的" to payType), callback)

/** The sign-in red envelope, closed: "open" goes on. */
class RedEnvelopRainFirstDialog(activity: Activity, callback: () -> Unit) :
    PlainDialog(activity, "恭喜获得支付宝红包", "签到即可领取", listOf("开" to 1), { callback() })

/** The opened red envelope: the user picks the account, 1 WeChat or 2 Alipay. */
class RedEnvelopRainOpenedDialog(activity: Activity, callback: (Int) -> Unit) :
    PlainDialog(activity, "去提现", "选择红包提现到", listOf("微信" to 1, "支付宝" to 2), callback)

/** The withdraw was sent to [payType]: 0 done, 1 customer service. */
class RedWithdrawDialog(activity: Activity, payType: Int, callback: (Int) -> Unit) :
    PlainDialog(activity, "提现成功", "红包已提现到${payName(payType)}", listOf("完成" to 0, "联系客服" to 1), callback)

/** The rain's time ran out ([type] 0): withdraw the red envelope. */
class RedFallResultAdDialog(activity: Activity, type: Int, callback: () -> Unit) :
    PlainDialog(activity, "红包雨结束", "时间到，领取本轮红包", listOf("领取红包" to type), { callback() })

/** Every packet fell ([type] 1): withdraw the red envelope. */
class RedFallResultAdWithdrawDialog(activity: Activity, type: Int, callback: () -> Unit) :
    PlainDialog(activity, "红包已抢完", "本轮红包已全部落下", listOf("立即提现" to type), { callback() })

/**
 * A round's gold with its yuan value; goldYuan is inserted as given, so the caller formats it.
 */
class RedFallResultCoinDialog(activity: Activity, goldCount: Int, goldYuan: String, callback: () -> Unit) :
    PlainDialog(activity, "本轮获得${goldCount}金币", "约合${goldYuan}元", listOf("收下" to 1), { callback() })

/**
 * Gold gained plus what is still missing; chaGold is a String here, and the single button leads on
 * to the withdraw.
 */
class RedFallResultCoinDiffDialog(activity: Activity, goldCount: Int, chaGold: String, callback: () -> Unit) :
    PlainDialog(activity, "本轮获得${goldCount}金币", "还差${chaGold}金币集满，先提现红包", listOf("立即提现" to 1), { callback() })

/**
 * isType2 only swaps the title between the "本轮" and "首轮" wording; the message always shows the
 * running total resultGold and its yuan value.
 */
class RedFallResultCoinDiffFirstDialog(activity: Activity, nowNum: Int, resultGold: String, goldYuan: String, isType2: Boolean, callback: () -> Unit) :
    PlainDialog(activity, if (isType2) "本轮获得${nowNum}金币" else "首轮获得${nowNum}金币", "累计${resultGold}金币，约合${goldYuan}元", listOf("收下" to 1), { callback() })

/**
 * The message names 100 as the full amount whatever goldCount is.
 */
class RedFallResultCoinFinishDialog(activity: Activity, goldCount: Int, callback: () -> Unit) :
    PlainDialog(activity, "金币已集满", "本轮获得${goldCount}金币，金币已集满100", listOf("立即提现" to 1), { callback() })

/**
 * isFinishOneBag picks the message: true reports this round's envelope full, false invites another
 * rain.
 */
class RedFallResultContinueDialog(activity: Activity, money: String, isFinishOneBag: Boolean, callback: () -> Unit) :
    PlainDialog(activity, "已提现${money}元", if (isFinishOneBag) "本轮红包已集满" else "继续抢红包雨", listOf("继续" to 1), { callback() })

/**
 * When isDiffMoney is false, diffMoney is ignored and only the total appears.
 */
class RedFallResultMoneyDiffDialog(activity: Activity, topMoney: String, totalMoney: String, diffMoney: String, isDiffMoney: Boolean, callback: () -> Unit) :
    PlainDialog(activity, "${topMoney}元", if (isDiffMoney) "累计${totalMoney}元，还差${diffMoney}元" else "累计${totalMoney}元", listOf("知道了" to 1), { callback() })

/**
 * Fixed text with no values: the next rain round must be finished before withdrawing.
 */
class RedWaitFirstWithdrawDialog(activity: Activity, callback: () -> Unit) :
    PlainDialog(activity, "红包待提现", "完成下一轮红包雨即可提现", listOf("知道了" to 1), { callback() })

/**
 * Unlike the gold diff dialog, chaGold is an Int here, and the single button just calls the
 * callback.
 */
class RedWaitWithdrawDialog(activity: Activity, chaGold: Int, callback: () -> Unit) :
    PlainDialog(activity, "红包待提现", "还差${chaGold}金币即可提现", listOf("知道了" to 1), { callback() })
