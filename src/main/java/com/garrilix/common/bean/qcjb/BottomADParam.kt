package com.garrilix.common.bean.qcjb

/** A dialog's bottom banner: whether to show it, the label it is reported under, and an extra id. */
class BottomADParam(val show: Boolean, val label: String, val extra: String)
