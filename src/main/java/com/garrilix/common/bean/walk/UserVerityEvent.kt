package com.garrilix.common.bean.walk

/** The SMS phone verification ended, successfully or not. */
class UserVerityEvent(val isSuccess: Boolean)
