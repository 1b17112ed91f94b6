package com.garrilix.common.event

/** Today's sign-in is done. */
class SignInFinishEvent
